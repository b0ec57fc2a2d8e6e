/*
 * Reads the reminder number from extra "alarmid" (1 when absent) and names the matching meal from
 * ContextHolder's categories. It plays the sound once, and the player is released when the screen
 * is destroyed.
 */
package com.pelneren.android;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Opened by bootbroadcast when a meal's reminder rings (extra "alarmid" 1-4): says which meal is
 * due and plays tada; "sure" opens the camera, "cancel" closes.
 */
public class notify extends Activity implements View.OnClickListener {

	private MediaPlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify);

		int alarmid = getIntent().getIntExtra("alarmid", 1);
		// Id n names the category at index n - 1, so only ids 1 to 4 fall within the four
		// categories.
		String meal = ContextHolder.getInstance().getFilters()[alarmid - 1];
		((TextView) findViewById(R.id.txtinfo)).setText("Time for " + meal + "! Take a photo of your meal.");

		findViewById(R.id.FlexiSure).setOnClickListener(this);
		findViewById(R.id.FlexiCancel).setOnClickListener(this);

		// create returns null when the sound can't be prepared, which is why start is called only
		// on a player that exists.
		mPlayer = MediaPlayer.create(this, R.raw.tada);
		if (mPlayer != null) {
			mPlayer.start();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.FlexiSure) {
			startActivity(new Intent(this, CamView.class));
		}
		// Both buttons close this screen; sure opens the camera screen first.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.release();
			// Clearing the field after release stops a later onDestroy from releasing the same
			// player twice.
			mPlayer = null;
		}
	}
}
