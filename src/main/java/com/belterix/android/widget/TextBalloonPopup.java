/*
 * A balloon popup whose content is a single text view. The constructor gives the balloon_text
 * layout to AbstractBalloonPopup and finds the text view in the resulting root view, and setText
 * and getText read and write that view.
 */
package com.belterix.android.widget;

import android.content.Context;
import android.widget.TextView;

import com.facebook.android.R;
import com.belterix.android.widget.prototype.AbstractBalloonPopup;

public class TextBalloonPopup extends AbstractBalloonPopup {

    private TextView uiText;

    public TextBalloonPopup(Context context) {
        super(context, R.layout.balloon_text);
        mContentViewId = R.layout.balloon_text;
        uiText = (TextView) mRootView.findViewById(R.id.text_balloon);
    }

    public void setText(CharSequence text) {
        uiText.setText(text);
    }

    public CharSequence getText() {
        return uiText.getText();
    }

}
