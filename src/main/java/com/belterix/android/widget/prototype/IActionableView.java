package com.belterix.android.widget.prototype;

import android.view.View;

/**
 * A view that holds an action of type T and reports
 * when that action has been completed.
 */
public interface IActionableView<T> {

	T getAction();
	void setAction(T value);
	
	/**
	 * Called with the view and its value once the action completes.
	 */
	public interface OnActionCompletedListener<T> {
		void onActionCompleted(View view, T value);
	}
	
	void setOnActionCompletedListener(
			IActionableView.OnActionCompletedListener<T> listener);
}
