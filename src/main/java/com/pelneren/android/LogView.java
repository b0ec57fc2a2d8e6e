/*
 * Lets the user log a meal: it shows the shared bitmap held by the application, takes a
 * description and a meal choice, and saves both or hands them to the inherited share dialog.
 * Saving runs as a chain of handler messages: 0 shows a progress dialog, 1 starts a background
 * thread, and 2 or 3 close the dialog with a success or error outcome. On success, ListView opens
 * with request code 55. When that screen returns RESULT_OK, this one passes RESULT_OK to its own
 * caller and closes. Quick taps outside the description field hide the soft keyboard.
 */
package com.pelneren.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belterix.android.util.AnalyticsUtil;
import com.belterix.android.widget.newsystem.SpinnerClickableDisplayer;
import com.pelneren.android.data.ImageLoader;
import com.pelneren.android.data.SQLDataManager;

import java.util.Calendar;

/**
 * LogView for log the food of the users
 * 
 */
public class LogView extends ShareView implements View.OnClickListener {

	private EditText mEdtText;
	private ImageView mImgView;
	private SpinnerClickableDisplayer mSpinner;
	private int mThumbWidth;
	/**
	 * Messages run on the main thread, so the save thread reports back only through what codes 2
	 * and 3. What 0 waits 300 ms before sending 1, so the dialog can appear before the work
	 * starts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // Show progress dialog
				mProgress = new ProgressDialog(LogView.this);
				mProgress.setTitle("Storing meal. Please wait...");
				mProgress.show();
				mHandler.sendEmptyMessageDelayed(1, 300);
				break;
			case 1: // Start thread to store meal
				startSave();
				break;
			case 2: // End thread to store meal
				mProgress.dismiss();
				// Code 55 is matched in onActivityResult to close this screen as well.
				startActivityForResult(new Intent(LogView.this, ListView.class), 55);
				break;
			case 3:
				mProgress.dismiss();
				Toast.makeText(LogView.this, "Ooops... error during save process", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private ProgressDialog mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Turns off HTTP connection reuse for the whole process. It is set before any superclass
		// setup runs.
		System.setProperty("http.keepAlive", "false");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log);
		findViewById(R.id.btn_update).setOnClickListener(this);
		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_ptichka).setOnClickListener(this);
		mSpinner = (SpinnerClickableDisplayer) findViewById(R.id.sp_filters);
		mEdtText = (EditText) findViewById(R.id.edt_desc);
		mImgView = (ImageView) findViewById(R.id.img_logMeal);

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdtText.getWindowToken(), 0);

		// mIntentData and mShareImage are not declared here, so they belong to the superclass.
		mIntentData = CALLBACKURL_LOG;
		mShareImage = ((MealManagerApplication) getApplication()).getBitmap();
		mImgView.setImageBitmap(mShareImage);

		// Set the thumbnails measurements.
		WindowManager winMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The thumbnail is a fifth of the display width, e.g. 1080 px gives 216 px.
		mThumbWidth = winMgr.getDefaultDisplay().getWidth() / 5;

		// Set spinner adapter
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.widget_spinner_item,
				ContextHolder.getInstance().getFilters());
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(spinnerArrayAdapter);
		// Picks the spinner index from the hour: 11–14 gives 1, 15–18 gives 2, 19–23 and 0–2 give
		// 3, and 3–10 stays 0. At 17:40 the hour is 17, so index 2 is selected.
		final Calendar c = Calendar.getInstance(); // get hour of day to preselect the meal
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int selIndex = 0;
		if (hour >= 11 && hour < 15) {
			selIndex = 1;
		} else if (hour >= 15 && hour < 19) {
			selIndex = 2;
		} else if (hour >= 19 || hour < 3) {
			selIndex = 3;
		}
		mSpinner.setSelection(selIndex);
		setBanner();
		// This screen ends when the browser covers it, so Twitter's sign-in callback creates a new one.
		onNewIntent(getIntent());
	}

	private void setBanner() {
		final ImageView img = (ImageView) findViewById(R.id.image_view_banner);
		img.setBackgroundResource(R.drawable.anim_banner);
		img.post(new Runnable() {
			public void run() {
				AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
				frameAnimation.start();
			}
		});
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.meal-app.example/upgrade"));
				startActivity(intent);
			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean b) {
		super.onWindowFocusChanged(b);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
		// Home and update share one path. Both log the same event and return RESULT_OK.
		case R.id.btn_update:
			AnalyticsUtil.logEvent("LogMealRefreshButton");
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_share:
			// Builds two texts from the same input, "<text> for <meal>". One adds fixed mentions
			// and hashtags, the other is left plain.
			String descForTwitter = ".@diet_author @meal_app " + mEdtText.getText().toString() + " for "
					+ mSpinner.getSelectedItem().toString() + " #slowcarb #4hb";
			String descForFacebook = mEdtText.getText().toString() + " for "
					+ mSpinner.getSelectedItem().toString();
			storeDescription(descForFacebook, descForTwitter);
			showShareDialog();
			break;
		case R.id.btn_ptichka:
			AnalyticsUtil.logEvent("LogMealDoneButton");
			mHandler.sendEmptyMessage(0); // Start save process by sending message
			break;
		default:
			break;
		}
	}

	/**
	 * Start the thread to store the meal
	 */
	public void startSave() {
		new Thread() {
			@Override
			public void run() {
				try {
					long time = System.currentTimeMillis();
					// Reloads the bitmap from the application instead of reusing the one read in
					// onCreate.
					mShareImage = ((MealManagerApplication) getApplication()).getBitmap();
					// The same timestamp names the image file "img_<time>" and keys the saved
					// meal, which ties the two together.
					ImageLoader.getInstance(LogView.this).saveFile(mShareImage, "img_" + time, mThumbWidth);
					SQLDataManager.getInstance().saveMeal(time, mEdtText.getText().toString(),
							mSpinner.getSelectedItem().toString());
					mHandler.sendEmptyMessageDelayed(2, 200);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessageDelayed(3, 200);
				}
			}
		}.start();
	}

	/**
	 * Time of the last ACTION_DOWN, measured on the elapsed-realtime clock, which keeps counting
	 * through deep sleep.
	 */
	long touchDownTime;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case (MotionEvent.ACTION_DOWN):
			touchDownTime = SystemClock.elapsedRealtime();
			break;
		case (MotionEvent.ACTION_UP):
			// Hide keyboard after touchup of view:
			if (SystemClock.elapsedRealtime() - touchDownTime <= 150) {
				boolean clickIsOutsideEditTexts = true;
				if (isPointInsideView(ev.getRawX(), ev.getRawY(), mEdtText)) {
					clickIsOutsideEditTexts = false;
				}
				if (clickIsOutsideEditTexts) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEdtText.getWindowToken(), 0);
				}
			}
			break;
		}
		// The event is always passed on, so the keyboard check never consumes a touch.
		return super.dispatchTouchEvent(ev);
	}

	private boolean isPointInsideView(float x, float y, View view) {
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];
		// Uses strict comparisons on screen coordinates, so a point exactly on the edge counts as
		// outside. Both raw event coordinates and getLocationOnScreen are screen-relative.
		if (x > viewX && x < (viewX + view.getWidth()) && y > viewY && y < (viewY + view.getHeight())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the ListView opened after a save closes this screen.
		if (resultCode == RESULT_OK && requestCode == 55) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause ends the activity, so it never resumes in the background.
		finish();
	}
}
