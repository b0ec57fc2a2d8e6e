/*
 * Builds press, release and lift animations from three private helpers. fade wraps an alpha change
 * in an AnimationSet, scale shrinks or grows about the view's centre, and move shifts the view
 * vertically by a fraction of its own height. The full press variants add a scale to the faded
 * set, so both changes share that set's timing.
 */
package com.belterix.android.activity;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The press and move animations of the widgets; each call gives a new animation.
 */
public class AnimationFactory {

    private static final int PRESS_DURATION = 100;
    private static final float PRESSED_SCALE = 0.92f;
    private static final float PRESSED_ALPHA = 0.6f;
    /**
     * A fraction of the view's own height, and a negative value lifts the view: -0.05 on a
     * 100-pixel view moves it up 5 pixels.
     */
    private static final float MOVE_DISTANCE = -0.05f;

    public static AnimationSet getPressDown() {
        AnimationSet set = getPressDownSimple();
        // The scale joins the faded set, so it plays alongside the alpha and takes the set's
        // duration and fill-after.
        set.addAnimation(scale(1f, PRESSED_SCALE));
        return set;
    }

    public static AnimationSet getPressUp() {
        AnimationSet set = getPressUpSimple();
        set.addAnimation(scale(PRESSED_SCALE, 1f));
        return set;
    }

    public static AnimationSet getPressDownSimple() {
        return fade(1f, PRESSED_ALPHA);
    }

    public static AnimationSet getPressUpSimple() {
        return fade(PRESSED_ALPHA, 1f);
    }

    public static Animation getMoveUp() {
        return move(0f, MOVE_DISTANCE);
    }

    public static Animation getMoveDown() {
        return move(MOVE_DISTANCE, 0f);
    }

    private static AnimationSet fade(float from, float to) {
        // Passing true makes the set's interpolator apply to every child. Fill-after keeps the
        // pressed look once the animation ends instead of snapping back.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(from, to));
        set.setDuration(PRESS_DURATION);
        set.setFillAfter(true);
        return set;
    }

    private static Animation scale(float from, float to) {
        // Pivots of 0.5 relative to self put the scale's centre in the middle of the view.
        Animation scale = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(PRESS_DURATION);
        return scale;
    }

    private static Animation move(float from, float to) {
        Animation move = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        move.setDuration(PRESS_DURATION);
        move.setFillAfter(true);
        return move;
    }
}
