package com.pelneren.android;

import android.content.Context;

/**
 * Holds the application context for classes without one of their own, and the meal categories.
 */
public class ContextHolder {

	/**
	 * In the reminders' order: alarm id n is the category at index n - 1.
	 */
	private static final String[] FILTERS = { "Breakfast", "Lunch", "2nd Lunch", "Dinner" };

	private static ContextHolder instance;

	private Context mContext;

	public static ContextHolder getInstance() {
		if (instance == null) {
			instance = new ContextHolder();
		}
		return instance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public String[] getFilters() {
		return FILTERS;
	}
}
