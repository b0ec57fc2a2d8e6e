/*
 * Inflates the given layout once into a wrap-content PopupWindow, which subclasses reach through
 * the protected fields and show drops below an anchor view. A click anywhere on the inflated root
 * dismisses it.
 */
package com.belterix.android.widget.prototype;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup balloon of a layout, shown below an anchor; a touch on it or outside it closes it.
 */
public abstract class AbstractBalloonPopup {

    protected Context mContext;
    protected View mRootView;
    protected int mContentViewId;
    protected PopupWindow mWindow;

    public AbstractBalloonPopup(Context context, int layoutId) {
        mContext = context;
        mContentViewId = layoutId;
        mRootView = LayoutInflater.from(context).inflate(layoutId, null);
        mWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The window is given a background drawable so that outside touches can dismiss it. Colour
        // 0 is fully transparent, so nothing extra is drawn.
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        mWindow.setOutsideTouchable(true);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindow.dismiss();
            }
        });
    }

    public void show(View anchor) {
        mWindow.showAsDropDown(anchor);
    }
}
