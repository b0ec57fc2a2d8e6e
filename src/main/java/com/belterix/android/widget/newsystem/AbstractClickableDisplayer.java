/*
 * Defines the callback displayers use to report a newly chosen value.
 */
package com.belterix.android.widget.newsystem;

import android.view.View;

public class AbstractClickableDisplayer {

	public interface OnValueSelectedListener {
		void onValueSelected(View view, Object value);
	}
}
