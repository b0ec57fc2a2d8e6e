/*
 * Thin wrappers over android.util.Log under one fixed tag. The Class overloads prefix each message
 * with the current time from Formatter.formatTime and the origin class's full name.
 */
package com.belterix.android.util;

import android.util.Log;

import java.util.Date;

public class Logger {

    protected static final String APP_TAG = "4HBAPP";

    public static void v(Class<?> origin, String msg) {
        // The resulting line reads "[hh:mm a][full.class.Name] msg".
        Log.v(APP_TAG, "[" + getTimestamp() + "][" + origin.getName() + "] " + msg);
    }
    public static void e(Class<?> origin, String msg) {
        Log.e(APP_TAG, "[" + getTimestamp() + "][" + origin.getName() + "] " + msg);
    }

    public static void v(String msg) {
        Log.v(APP_TAG, msg);
    }

    public static void e(String msg) {
        Log.e(APP_TAG, msg);
    }

    public static String getTimestamp() {
        return Formatter.formatTime(new Date());
    }

}
