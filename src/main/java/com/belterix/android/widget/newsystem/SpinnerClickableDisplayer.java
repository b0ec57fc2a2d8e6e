/*
 * A spinner that plays a pressed animation when a touch is released, opens only when that
 * animation ends, and reports selections through an OnValueSelectedListener. onTouch starts the
 * pressed animation, onAnimationEnd calls performClick, and onItemSelected replays the released
 * layout animation and notifies the listener. The firstTouch flag ties these together: until the
 * user has released a touch, selections raise no callback.
 */
package com.belterix.android.widget.newsystem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.belterix.android.activity.AnimationFactory;

public class SpinnerClickableDisplayer extends Spinner implements Animation.AnimationListener, AdapterView.OnItemSelectedListener, View.OnTouchListener {

	private Animation mAnimationPressed;
	private Animation mAnimationReleased;
	private AbstractClickableDisplayer.OnValueSelectedListener mListener;
	/**
	 * Stays false until the first ACTION_UP, so selections made before the user touches the view
	 * are not reported.
	 */
	private boolean firstTouch = false;
	private Context mContext;
	
	public SpinnerClickableDisplayer(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		
		mAnimationPressed = AnimationFactory.getMoveUp();
		mAnimationReleased = AnimationFactory.getMoveDown();
		mAnimationPressed.setAnimationListener(this);
		mAnimationReleased.setAnimationListener(this);
		setLayoutAnimation(new LayoutAnimationController(mAnimationReleased));

		super.setOnTouchListener(this);
		super.setOnItemSelectedListener(this);
	}

	public void setOnValueSelectedListener(AbstractClickableDisplayer.OnValueSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		// Consuming ACTION_UP stops the spinner from opening at once, since it opens from
		// onAnimationEnd instead; other actions return false and get the default handling.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			firstTouch = true;
			// Skips the restart while the pressed animation is still running, so quick repeated
			// taps don't restart it.
			if(!mAnimationPressed.hasStarted() || mAnimationPressed.hasEnded()) {
				startAnimation(mAnimationPressed);
			}
			ret = true;
		}
		return ret;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation == mAnimationPressed) {
			performClick();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		throw new IllegalAccessError("This view does not support OnClickListener. Use OnValueSelectedListener instead.");
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		if (firstTouch) {
			startLayoutAnimation();
			if(mListener != null) mListener.onValueSelected(this, getSelectedItem());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void setSelection(int position) {
		
		// -1 is AdapterView.INVALID_POSITION; such a call is ignored and the current selection is
		// kept.
		if(position != -1) {
			super.setSelection(position);
		}
	}
}
