/*
 * Sends session start and stop and named events to the Flurry and EasyTracker analytics libraries.
 * startSession and endSession are called as a pair around an activity's visible life, while
 * logEvent reports to Flurry alone.
 */
package com.belterix.android.util;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

public class AnalyticsUtil {

    private static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * The context must be an Activity, because it is cast for EasyTracker; any other Context
     * throws ClassCastException.
     */
    public static void startSession(Context context) {
        FlurryAgent.onStartSession(context, FLURRY_KEY);
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getInstance().activityStart((Activity) context);
    }

    public static void endSession(Context context) {
        FlurryAgent.onEndSession(context);
        EasyTracker.getInstance().activityStop((Activity) context);
    }

    public static void logEvent(String eventId) {
        FlurryAgent.logEvent(eventId);
    }
}
