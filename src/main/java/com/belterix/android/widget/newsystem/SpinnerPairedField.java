/*
 * A compound widget that inflates a label and a SpinnerClickableDisplayer into this RelativeLayout
 * and passes adapter, selection and listener calls straight to the displayer. Both views are
 * looked up by id right after inflation, so the layout must hold those ids with those view types
 * or the casts fail. Selection events go from the displayer to the listener directly and never
 * pass through this class.
 */
package com.belterix.android.widget.newsystem;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.facebook.android.R;

public class SpinnerPairedField extends RelativeLayout {

	protected SpinnerClickableDisplayer displayer;
	protected TextView label;
	protected boolean firstTime = true;

	public SpinnerPairedField(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_pairedfield_spinner, this);

		label = (TextView) findViewById(R.id.pairedfield_spinner_label);
		displayer = (SpinnerClickableDisplayer) findViewById(R.id.pairedfield_spinner_displayer);

		// The label text comes from the FlexiButton styleable's text attribute; if it is
		// absent, the label keeps the text from its layout.
		TypedArray arr = context.obtainStyledAttributes(attrs,
				com.pelneren.android.R.styleable.FlexiButton);
		CharSequence textToSet = arr.getString(com.pelneren.android.R.styleable.FlexiButton_text);
		if (textToSet != null)
			label.setText(textToSet);
		arr.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public Object getSelectedItem() {
		return displayer.getSelectedItem();
	}

	public int getSelection() {
		// Returns AdapterView.INVALID_POSITION (-1) when nothing is selected.
		return displayer.getSelectedItemPosition();
	}

	public void setAdapter(SpinnerAdapter adapter) {
		displayer.setAdapter(adapter);
	}

	public void setSelection(int pos) {
		// A selection made here reaches the value listener only if the user has already released a
		// touch on the displayer.
		displayer.setSelection(pos, true);
	}

	public void setOnValueSelectedListener(AbstractClickableDisplayer.OnValueSelectedListener listener) {
		displayer.setOnValueSelectedListener(listener);
	}

	public SpinnerAdapter getAdapter() {
		return displayer.getAdapter();
	}

}
