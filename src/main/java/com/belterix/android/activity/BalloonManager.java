/*
 * Shows a text balloon popup at most once per distinct text, using the text itself as the key of a
 * boolean flag in a private "balloons" preferences file. showOnce checks the flag, shows the popup
 * at the anchor, and marks it seen only after show returns normally. resetAll clears every flag so
 * every balloon can appear again.
 */
package com.belterix.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.belterix.android.util.Logger;
import com.belterix.android.widget.TextBalloonPopup;

public class BalloonManager {
	
	private Context mContext;
	private SharedPreferences mSharedPreferences;
	
	public BalloonManager(Context context) {
		mContext = context;
		mSharedPreferences = context.getSharedPreferences("balloons", Context.MODE_PRIVATE);
	}
	
	/**
	 * Show the balloon once.
	 */
	public void showOnce(Context context, View anchor, String text) {
		Logger.v(BalloonManager.class, "Show balloon once request");
		if(! isSeen(text)) {
			Logger.v(BalloonManager.class, "First time, show it");
			// The popup is built with the context given to the constructor.
			TextBalloonPopup tbp = new TextBalloonPopup(mContext);
			tbp.setText(text);
			try{
				tbp.show(anchor);
				// Marked seen only after a successful show, so a balloon whose show throws is
				// tried again on the next call.
				setSeen(text);
			}catch(Exception e) {
				Logger.v(BalloonManager.class, "Got exception from TextBalloonPopup.show()");
				Logger.v(BalloonManager.class, e.getMessage());
			}
		}
	}
	
	/**
	 * Check if the balloon has been seen already.
	 */
	protected boolean isSeen(String text) {
		return mSharedPreferences.getBoolean(text, false);
	}
	
	/**
	 * Mark balloon as seen.
	 */
	protected void setSeen(String text) {
		SharedPreferences.Editor e = mSharedPreferences.edit();
		e.putBoolean(text, true);
		// commit writes synchronously, so the flag is stored before showOnce returns.
		e.commit();
	}
	
	/**
	 * Reset all balloons/reminders
	 */
	public void resetAll() {
		SharedPreferences.Editor e = mSharedPreferences.edit();
		// Clearing the whole file removes the flags of every text at once.
		e.clear();
		e.commit();
	}
	
}
