/*
 * Edits four meal reminders: breakfast, lunch, second lunch and dinner. Each has an on/off
 * checkbox and hour and minute wheels, all stored in default SharedPreferences. Checkbox clicks
 * write their own flag. Any wheel change rewrites all eight hour and minute values together. Both
 * paths then call ReCreateAlarms so reminders follow the stored settings.
 */
package com.pelneren.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelneren.wheel.widget.OnWheelChangedListener;
import com.pelneren.wheel.widget.WheelView;
import com.pelneren.wheel.widget.adapter.NumericWheelAdapter;

public class Setting extends Activity implements View.OnClickListener {
	SharedPreferences prefs;
	tools tools;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);
		tools = new tools(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		findViewById(R.id.btn_home).setOnClickListener(this);

		CheckBox alarm = (CheckBox) findViewById(R.id.chkbreakfast);
		// Each alarm flag defaults to off. The default times are 7:00, 12:00, 16:00 and 20:20.
		alarm.setChecked(prefs.getBoolean("breakfast_alarmset", false));
		alarm.setOnClickListener(this);

		setwheel(R.id.wheelbreakfast_h, 0, 23, prefs.getInt("breakfast_h", 7));
		setwheel(R.id.wheelbreakfast_m, 0, 59, prefs.getInt("breakfast_m", 00));

		CheckBox alarm2 = (CheckBox) findViewById(R.id.chklunch);
		alarm2.setChecked(prefs.getBoolean("lunch_alarmset", false));
		alarm2.setOnClickListener(this);

		setwheel(R.id.Wheellunch_h, 0, 23, prefs.getInt("lunch_h", 12));
		setwheel(R.id.Wheellunch_m, 0, 59, prefs.getInt("lunch_m", 00));

		CheckBox chk2ndlunch = (CheckBox) findViewById(R.id.chk2ndlunch);
		chk2ndlunch.setChecked(prefs.getBoolean("lunch2nd_alarmset", false));
		chk2ndlunch.setOnClickListener(this);

		setwheel(R.id.Wheel2ndlunch_h, 0, 23, prefs.getInt("lunch2nd_h", 16));
		setwheel(R.id.Wheel2ndlunch_m, 0, 59, prefs.getInt("lunch2nd_m", 00));

		CheckBox alarm3 = (CheckBox) findViewById(R.id.chkdinner);
		alarm3.setChecked(prefs.getBoolean("dinner_alarmset", false));
		alarm3.setOnClickListener(this);

		setwheel(R.id.Wheeldinner_h, 0, 23, prefs.getInt("dinner_h", 20));
		setwheel(R.id.Wheeldinner_m, 0, 59, prefs.getInt("dinner_m", 20));

	}

	/**
	 * Wheels start at 0, so the item index equals the hour or minute value, and istart serves as
	 * both index and value.
	 */
	private void setwheel(int mwheel, int start, int end, int istart) {

		WheelView wheel = (WheelView) findViewById(mwheel);

		wheel.setViewAdapter(new DateNumericAdapter(this, start, end, istart));
		wheel.setCurrentItem(istart);
		// Every wheel shares one listener.
		wheel.addChangingListener(listener);

	}

	/**
	 * Reads all eight wheels on any single change instead of only the one that moved, so the
	 * stored times always match the whole screen.
	 */
	OnWheelChangedListener listener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("breakfast_h", ((WheelView) findViewById(R.id.wheelbreakfast_h)).getCurrentItem());
			edit.putInt("breakfast_m", ((WheelView) findViewById(R.id.wheelbreakfast_m)).getCurrentItem());
			edit.putInt("lunch_h", ((WheelView) findViewById(R.id.Wheellunch_h)).getCurrentItem());
			edit.putInt("lunch_m", ((WheelView) findViewById(R.id.Wheellunch_m)).getCurrentItem());
			edit.putInt("lunch2nd_h", ((WheelView) findViewById(R.id.Wheel2ndlunch_h)).getCurrentItem());
			edit.putInt("lunch2nd_m", ((WheelView) findViewById(R.id.Wheel2ndlunch_m)).getCurrentItem());
			edit.putInt("dinner_h", ((WheelView) findViewById(R.id.Wheeldinner_h)).getCurrentItem());
			edit.putInt("dinner_m", ((WheelView) findViewById(R.id.Wheeldinner_m)).getCurrentItem());
			edit.commit();
			// Rebuilds alarms after each commit, so a scroll across several values rebuilds them
			// once per step.
			tools.ReCreateAlarms(Setting.this);
		}
	};

	/**
	 * Adapter for numeric wheels. Highlights the current value.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(18);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				// Opaque blue marks the item whose index matches the starting value.
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index before delegating, so configureTextView can compare it while this
			// item is being built.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}

	}

	@Override
	public void onClick(View v) {
		// The editor is created for every click but only committed in the checkbox cases.
		SharedPreferences.Editor edit = prefs.edit();
		switch (v.getId()) {
		case R.id.btn_home:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.chkbreakfast:
			// Stores the checkbox state after the click has already toggled it.
			edit.putBoolean("breakfast_alarmset", ((CheckBox) v).isChecked());
			edit.commit();
			break;

		case R.id.chklunch:
			edit.putBoolean("lunch_alarmset", ((CheckBox) v).isChecked());
			edit.commit();
			break;

		case R.id.chk2ndlunch:
			edit.putBoolean("lunch2nd_alarmset", ((CheckBox) v).isChecked());
			edit.commit();
			break;
		case R.id.chkdinner:
			edit.putBoolean("dinner_alarmset", ((CheckBox) v).isChecked());
			edit.commit();
			break;
		}
		// Runs after every click, home included, because finish() only schedules closing and does
		// not stop this method.
		tools.ReCreateAlarms(this);
	}
}
