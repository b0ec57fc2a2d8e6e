/*
 * A vertical LinearLayout button inflated from a layout holding one text view and one image view,
 * configured by XML attributes for text, icon and icon scaling. A touch down starts the press-down
 * animation, and a lift inside the bounds starts the press-up animation, whose end calls the
 * stored click listener. The platform click goes to this class's empty onClick, while
 * setOnClickListener only stores the listener used after the animation. The useAnimations
 * preference is read once in the constructor to choose between full and simple animations. On
 * layout, the text shrinks once if the view is shorter than a height threshold.
 */
package com.belterix.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.R;
import com.belterix.android.activity.AnimationFactory;
import com.belterix.android.activity.Preferences;

public class FlexiButton extends LinearLayout implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener {

    /**
     * The caller's click listener, called from onAnimationEnd rather than from the platform click.
     */
    View.OnClickListener realListener;

    private boolean mLayoutSet;

    /**
     * Compared against getHeight(), so this value is in pixels.
     */
    private int mHeightSmallMode = 100; // threshold height for reduced font size
    /**
     * Keeps the shrink to a single time; without it, every layout pass would shrink the text
     * again.
     */
    private boolean isInSmallMode = false;

    private float mHeightSmallMultiplier = 0.6f; // multiplier for reduced font size

    private boolean mDooScale;

    private AnimationSet animationPressDown;
    private AnimationSet animationPressUp;
    private AnimationSet animationPressUpCancel;

    Handler mHandler = new Handler();

    protected TextView text;
    protected ImageView image;
    /**
     * Kept so that hideIcon(false) can restore the icon after it has been cleared.
     */
    private Drawable mDrawable;

    public FlexiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Preferences needs a context before getBoolean is called below; only the first button to
        // be constructed sets it.
        if (!Preferences.hasContext()) {
            Preferences.setContext(context);
        }
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view itself, so the children exist before the findViewById calls that
        // follow.
        li.inflate(R.layout.widget_flexibutton, this);
        text = (TextView) findViewById(R.id.fbtext);
        image = (ImageView) findViewById(R.id.fbimage);

        TypedArray arr = context.obtainStyledAttributes(attrs, com.pelneren.android.R.styleable.FlexiButton);

        CharSequence textToSet = arr.getString(com.pelneren.android.R.styleable.FlexiButton_text);
        if (textToSet != null) {
            text.setText(textToSet);
        } else {
            // With no text attribute, the text view takes no space.
            text.setVisibility(View.GONE);
        }

        Drawable draw = arr.getDrawable(com.pelneren.android.R.styleable.FlexiButton_src);
        if (draw != null) {
            image.setImageDrawable(draw);
            mDrawable = draw;
        }

        // Defaults to true, which means FIT_CENTER scaling.
        boolean doScale = arr.getBoolean(com.pelneren.android.R.styleable.FlexiButton_doscale, true);
        setDoScale(doScale);

        // Called after all attributes are read; the TypedArray must not be used afterwards.
        arr.recycle();

        // Goes through super because the override below only stores the listener.
        super.setOnClickListener(this);

        if (Preferences.getBoolean(Preferences.Preference.useAnimations)) {
            AnimationSet animation = new AnimationSet(true);
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500);
            animation.addAnimation(anim);

            // Each child fades in over 500 ms, and each starts 0.25 of that duration, or 125 ms,
            // after the previous one.
            LayoutAnimationController controller = new LayoutAnimationController(animation, 0.25f);
            setLayoutAnimation(controller);

            animationPressDown = AnimationFactory.getPressDown();
            animationPressUp = AnimationFactory.getPressUp();
            animationPressUpCancel = AnimationFactory.getPressUp();

        } else {
            animationPressDown = AnimationFactory.getPressDownSimple();
            animationPressUp = AnimationFactory.getPressUpSimple();
            animationPressUpCancel = AnimationFactory.getPressUpSimple();
        }
        // Only the press-up set gets this listener, so a cancelled press never triggers a click.
        animationPressUp.setAnimationListener(this);
        super.setOnTouchListener(this);
    }

    public void setText(final String texts) {
        // With null, the text view is hidden but its old text is kept.
        if (texts != null) {
            text.setText(texts);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
    }

    public void setIcon(Drawable icon) {
        mDrawable = icon;
        image.setImageDrawable(mDrawable);
    }

    public Drawable getIcon() {
        return mDrawable;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void hideIcon(boolean hide) {
        if (hide) {
            // Clears the image but keeps mDrawable, so the icon can be restored.
            image.setImageDrawable(null);
        } else {
            image.setImageDrawable(mDrawable);
        }
    }

    public void setDoScale(boolean scale) {
        // FIT_CENTER scales the icon to fit inside the view while keeping its aspect ratio. CENTER
        // keeps the icon's own size.
        if (scale) {
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            image.setScaleType(ImageView.ScaleType.CENTER);
        }
        mDooScale = scale;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startAnimation(animationPressDown);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The coordinates are relative to the view. For example, with a width of 200, a lift
            // at x=230 runs the cancel animation, so no click follows.
            if (event.getX() < 0 || event.getY() < 0 || event.getX() > this.getWidth() || event.getY() > this.getHeight())  {
                startAnimation(animationPressUpCancel);
            } else {
                startAnimation(animationPressUp);
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_OUTSIDE) {
            startAnimation(animationPressUpCancel);
        }

        // Returns false so the event continues to the normal handling, including the platform
        // click that reaches the empty onClick.
        return false;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        realListener = l;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (realListener != null) {
            realListener.onClick(this);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // For example, at height 80 and text size 20 px, the text becomes 12 px. Later layouts
        // leave it unchanged.
        if (getHeight() < mHeightSmallMode && !isInSmallMode) {
            // getTextSize() is in pixels, so the reduced size is set in pixels too
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * mHeightSmallMultiplier);
            isInSmallMode = true;
        }
    }

}
