/*
 * Builds and shows a custom confirm dialog from values set beforehand through the setters. Each
 * show call inflates the layout into a new Dialog, fills in the title, HTML message and button
 * texts, and wires the buttons. The save button dismisses the dialog and then calls the save
 * listener. With save-on-exit and a listener set, the back key does the same. The cancel button
 * only dismisses, and it is hidden unless it is enabled. Setters take effect only on the next
 * show, not on a dialog already shown.
 */
package com.belterix.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.android.R;
import com.belterix.android.widget.FlexiButton;

public class BetterDialogShower {

    private TextView uiTitle, uiText;
    private FlexiButton uiSaveButton, uiCancelButton;
    private View.OnClickListener mCurrentListener;
    private Object mTag;
    /**
     * Defaults used when setTitle or setMessage are not called before show.
     */
    private String mTitle = "Confirm";
    private String mMessage = "Sure about removing this item?"; 
    private boolean mShowCancelButton, mSaveOnExit;
    private String mCancelButtonText = "No", mSaveButtonText = "OK";
    private Dialog mDialog;


    public BetterDialogShower(){

    }

    public void setTitle(String title){
        this.mTitle = title;
    }

    public void setMessage(String message){
        this.mMessage = message;
    }

    public void setOnSaveClickListnener(View.OnClickListener saveClickListener){
    	this.mCurrentListener = saveClickListener;
    }
    
    public void setTag(Object tag) {
    	this.mTag = tag;
    }

    public void setShowCancelButton(boolean showCancelButton) {
    	this.mShowCancelButton = showCancelButton;
    }

    public void setSaveOnExit(boolean saveOnExit) {
    	this.mSaveOnExit = saveOnExit;
    }

    public void setCancelButtonText(String text) {
    	this.mCancelButtonText = text;
    }

    public void setSaveButtonText(String text) {
    	this.mSaveButtonText = text;
    }
    
    public void show(Context mContext)
    {
        // Each call creates a new Dialog and rebinds the ui fields to its views.
        mDialog = new Dialog(mContext);

        // The window title bar is removed; the title is shown in the layout's own TextView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.widget_confirm_dialog);

        uiSaveButton = (FlexiButton) mDialog.findViewById(R.id.save);
        uiCancelButton = (FlexiButton) mDialog.findViewById(R.id.cancel);

        uiTitle = (TextView) mDialog.findViewById(R.id.title);
        uiText = (TextView) mDialog.findViewById(R.id.confirmMessage);

        uiTitle.setText(mTitle);

        // The message is parsed as HTML, so tags such as <b> render and a literal "<" must be
        // escaped.
        uiText.setText(Html.fromHtml(mMessage));

        uiCancelButton.setText(mCancelButtonText);
        uiSaveButton.setText(mSaveButtonText);


        // The tag is put on the save button so the listener can read it from the view it receives.
        if(mTag != null) {
        	uiSaveButton.setTag(mTag);
        }
        
        // The back key handler is installed only when both save-on-exit and a listener are set.
        // Otherwise back uses the dialog's default handling.
        if(mSaveOnExit && mCurrentListener != null) {
        	mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

        	    @Override
        	    public boolean onKey(DialogInterface dialog, int keyCode,
        	            KeyEvent event) {
        	        // A repeat count of 0 restricts this to the first event of a press, so holding
        	        // back does not repeat it.
        	        if (keyCode == KeyEvent.KEYCODE_BACK
        	                && event.getRepeatCount() == 0) {
        	                // Back key saves and closes the dialog
        	            	mDialog.dismiss();
        	            	// The save button is passed as the view, so the listener gets the same
        	            	// view and tag as on a real click.
        	            	mCurrentListener.onClick(uiSaveButton);
        	            	return true;
        	        }
        	        // Other keys return false so the dialog handles them normally.
        	        return false;
        	    }
        	});
        }
        
        uiSaveButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the dialog closes even without a
                // listener.
                mDialog.dismiss();
                if(mCurrentListener != null){
                    mCurrentListener.onClick(v);
                }
            }
        });

        if(mShowCancelButton) {
        	uiCancelButton.setOnClickListener(new View.OnClickListener() {


        		@Override
        		public void onClick(View v) {
        			mDialog.dismiss();
        		}
        	});
        }
        else {
        	// GONE also removes the button's space from the layout, not just its visibility.
        	uiCancelButton.setVisibility(View.GONE);
        }

        mDialog.show();

    }
}
