/*
 * A FlexiButton that acts as a checkbox: its icon swaps between checked and unchecked drawables,
 * and its text stays hidden. The inherited press-up animation's end handler is overridden to
 * toggle the state rather than fire a click. Each setChecked call, including each toggle, updates
 * the icon and notifies whichever of the two listeners are set.
 */
package com.belterix.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Checkable;
import android.widget.CompoundButton;

import com.facebook.android.R;

public class CheckboxFlexiButton extends FlexiButton implements View.OnClickListener, View.OnTouchListener,
        Animation.AnimationListener, Checkable {

    public interface OnRealCheckedChangeListener {
        public void onCheckedChanged(CheckboxFlexiButton checkboxFlexiButton, boolean isChecked);
    }

    private CompoundButton.OnCheckedChangeListener mListener;
    private OnRealCheckedChangeListener mRealListener;
    private int mCheckedIcon = R.drawable.icon_checkbox_checked;
    private int mUncheckedIcon = R.drawable.icon_checkbox_unchecked;

    private Context mContext;
    private boolean isChecked;

    public CheckboxFlexiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // No listeners exist yet at construction, so this only sets the unchecked icon.
        setChecked(false);
        // Hides the text even when a text attribute was given.
        text.setVisibility(View.GONE);
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
        int drawable = isChecked ? mCheckedIcon : mUncheckedIcon;
        Drawable d = mContext.getResources().getDrawable(drawable);
        if (d != null) {
            image.setImageDrawable(d);
        }
        if (mListener!=null) {
            // This view is not a CompoundButton, so the platform-style listener receives null as
            // its button. OnRealCheckedChangeListener receives the view itself.
            mListener.onCheckedChanged(null, isChecked);
        }
        if (mRealListener!=null) {
            mRealListener.onCheckedChanged(this, isChecked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Replaces FlexiButton's handler, so a listener set with setOnClickListener is never
        // called here. A touch lifted inside the bounds toggles the state once the press-up
        // animation ends.
        toggle();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        mListener = onCheckedChangeListener;
    }

    public void setOnRealCheckedChangeListener(OnRealCheckedChangeListener onRealCheckedChangeListener) {
        mRealListener = onRealCheckedChangeListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

}
