/*
 * Maps a wheel index to a number by adding mMinValue and gives WheelView a centred TextView for
 * it, reusing the cached view passed in when that view is a TextView.
 */
package com.pelneren.wheel.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The numbers from minValue to maxValue as two-digit items of a wheel; item 0 is minValue.
 */
public class NumericWheelAdapter {

	private final Context mContext;
	private final int mMinValue;
	private final int mMaxValue;
	private int mTextSize = 24;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		mContext = context;
		mMinValue = minValue;
		mMaxValue = maxValue;
	}

	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}

	public int getItemsCount() {
		// Both ends count, so 1 to 31 gives 31 items.
		return mMaxValue - mMinValue + 1;
	}

	public CharSequence getItemText(int index) {
		// %02d pads to at least two digits: index 4 from min 1 shows 05, while 2010 stays four
		// digits.
		return String.format("%02d", mMinValue + index);
	}

	public View getItem(int index, View cachedView, ViewGroup parent) {
		// A reused view keeps its old settings, so text and style are applied again on every call.
		TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(mContext);
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(0xFF111111);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(mTextSize);
	}
}
