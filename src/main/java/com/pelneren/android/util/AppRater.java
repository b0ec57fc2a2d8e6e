/*
 * Keeps a launch count, the first launch time and a stop flag in its own shared preferences.
 * app_launched adds one start on each call and shows a three-button dialog once both thresholds
 * are met. Rate and No, thanks set the stop flag, so later calls return at once. Remind me later
 * resets the count and start time, so both thresholds must pass again.
 */
package com.pelneren.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

import com.pelneren.android.R;
import com.pelneren.android.config.Config;
import com.pelneren.android.config.Market;

/**
 * Asks the user to rate the app once it has been started often enough over enough days.
 */
public class AppRater {

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	private static final String PREFS = "apprater";
	private static final String KEY_DONT_SHOW = "dontshowagain";
	private static final String KEY_LAUNCHES = "launch_count";
	private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";

	/**
	 * Counts this start and shows the rate dialog when it is due.
	 * 
	 * @return whether the dialog was shown
	 */
	public static boolean app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_DONT_SHOW, false)) {
			return false;
		}
		long now = System.currentTimeMillis();
		long launches = prefs.getLong(KEY_LAUNCHES, 0) + 1;
		long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
		// A stored 0 means no start has been recorded yet, so the first call records now.
		if (firstLaunch == 0) {
			firstLaunch = now;
		}
		// Written before the check so this start counts even when the dialog shows. For example,
		// the seventh start at least three days after the first is due.
		prefs.edit().putLong(KEY_LAUNCHES, launches).putLong(KEY_FIRST_LAUNCH, firstLaunch).commit();

		// Both conditions must hold: at least 7 starts and 3 days since the first. The count keeps
		// growing past 7 while no button resets it or sets the stop flag.
		boolean due = launches >= LAUNCHES_UNTIL_PROMPT && now >= firstLaunch + DAYS_UNTIL_PROMPT * DateUtils.DAY_IN_MILLIS;
		if (due) {
			showRateDialog(context, prefs);
		}
		return due;
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		String appName = context.getString(R.string.app_name);
		new AlertDialog.Builder(context)
		.setTitle("Rate " + appName)
		.setMessage("If you enjoy " + appName + ", please take a moment to rate it. Thanks for your support!")
		.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(KEY_DONT_SHOW, true).commit();
				context.startActivity(new Intent(Intent.ACTION_VIEW, getStoreUri()));
			}
		})
		.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Counting starts again from this start.
				prefs.edit().putLong(KEY_LAUNCHES, 0).putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).commit();
			}
		})
		.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(KEY_DONT_SHOW, true).commit();
			}
		}).show();
	}

	/**
	 * Picks a store link by the configured market; any other market gets the store's web page.
	 */
	static Uri getStoreUri() {
		if (Config.market == Market.Amazon) {
			return Uri.parse("amzn://apps/android?p=" + Config.packageName);
		} else if (Config.market == Market.Play) {
			return Uri.parse("market://details?id=" + Config.packageName);
		}
		return Uri.parse("http://play.google.com/store/apps/details?id=" + Config.packageName);
	}
}
