/*
 * Sets three numeric wheels to today's day, month and year, with years running from FIRST_YEAR up
 * to the current one. On OK it rebuilds the date from the wheels' indices: day is index + 1, the
 * month index already equals the zero-based Calendar month, and year is FIRST_YEAR + index.
 */
package com.pelneren.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelneren.wheel.widget.WheelView;
import com.pelneren.wheel.widget.adapter.NumericWheelAdapter;

import java.util.Calendar;

/**
 * Picks a day on three wheels. OK returns it as extra "time" (epoch milliseconds); Cancel returns
 * nothing.
 */
public class DateNumericActivity extends Activity implements View.OnClickListener {

	private static final int FIRST_YEAR = 2010;

	private WheelView mDay, mMonth, mYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_layout);

		Calendar today = Calendar.getInstance();
		mDay = setWheel(R.id.day, 1, 31, today.get(Calendar.DAY_OF_MONTH));
		mMonth = setWheel(R.id.month, 1, 12, today.get(Calendar.MONTH) + 1);
		mYear = setWheel(R.id.year, FIRST_YEAR, today.get(Calendar.YEAR), today.get(Calendar.YEAR));

		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	private WheelView setWheel(int id, int min, int max, int value) {
		WheelView wheel = (WheelView) findViewById(id);
		wheel.setViewAdapter(new NumericWheelAdapter(this, min, max));
		// Items start at min, so the value 15 on the 1-31 day wheel is index 14.
		wheel.setCurrentItem(value - min);
		return wheel;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			Calendar chosen = Calendar.getInstance();
			// Day 1 is set first so that today's day can't roll the chosen month over before
			// getActualMaximum reads the month's length. For example, today being the 31st with
			// February chosen would otherwise spill into the next month.
			chosen.set(Calendar.DAY_OF_MONTH, 1);
			chosen.set(Calendar.YEAR, FIRST_YEAR + mYear.getCurrentItem());
			chosen.set(Calendar.MONTH, mMonth.getCurrentItem());
			// A day past the month's end, such as 31 in April, becomes its last day.
			chosen.set(Calendar.DAY_OF_MONTH, Math.min(mDay.getCurrentItem() + 1, chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
			// Only date fields were set, so the time of day stays that of the tap.
			setResult(RESULT_OK, new Intent().putExtra("time", chosen.getTimeInMillis()));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
