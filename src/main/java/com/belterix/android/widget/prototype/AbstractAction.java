/*
 * A base for actions that edit a value of type T in a dialog, where save commits the edit and
 * cancel reverts it. setCurrentValue stores a value, or the subclass default for null, clears the
 * cached dialog and fires SET. doClick builds the dialog on demand from mViewId, lets the subclass
 * fill it through createDialog and refreshDialog, and shows it. mPreviousValue holds the last
 * committed value: saveAction copies the current value into it and fires COMPLETED, while
 * cancelAction copies it back.
 */
package com.belterix.android.widget.prototype;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.android.R;
import com.belterix.android.widget.FlexiButton;

public abstract class AbstractAction<T> implements IAction {

	protected Context mContext;
	protected String mTitle;
	protected T mCurrentValue;
	protected T mPreviousValue;
	protected OnActionEventListener mOnActionEventListener;
	protected int mViewId;
	/**
	 * Built lazily by doClick and reused across clicks; setCurrentValue sets it to null so the
	 * next click rebuilds it.
	 */
	protected Dialog mDialog;
	protected FlexiButton uiSaveButton;
	protected FlexiButton uiCancelButton;
	

	public AbstractAction() {
		this(null);
	}

	public AbstractAction(String title) {
		mTitle = title;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setOnActionEventListener(OnActionEventListener onActionEventListener) {
		mOnActionEventListener = onActionEventListener;
	}

	public void doClick() {

		// Requires setContext and a layout in mViewId with save and cancel FlexiButtons; with no
		// value set, nothing is shown.
		if (mCurrentValue != null) {

			if (mDialog == null) {
				mDialog = new Dialog(mContext);
				mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mDialog.setContentView(mViewId);

				if (mTitle != null) {
					((TextView) mDialog.findViewById(R.id.text_title)).setText(mTitle);
				}

				createDialog();

				uiSaveButton = (FlexiButton) mDialog.findViewById(R.id.save);
				uiCancelButton = (FlexiButton) mDialog.findViewById(R.id.cancel);

				uiSaveButton.setOnClickListener(mSaveClickListener);
				uiCancelButton.setOnClickListener(mCancelClickListener);

				mDialog.setOnCancelListener(mCancelListener);
				mDialog.setOnKeyListener(mKeyListener);
			}
			refreshDialog();
			mDialog.show();
		}
	}

	public T getCurrentValue() {
		return mCurrentValue;
	}

	public AbstractAction<T> setCurrentValue(T value) {
		if (value == null) {
			// A null value is replaced with getDefaultValue and passed back through this method.
			return setCurrentValue(getDefaultValue()); //Recursive
		} else {
			
			//Identify the value as present
			mPreviousValue = value;
			// Setting both fields makes this the revert point: if the dialog then changes the
			// value from 5 to 7, cancel restores 5.
			mCurrentValue = value;
			
			//Force a dialog update
			mDialog = null;
			
			//Set the instance-specific value
			setValue(value);
			
			//Report to listener
			if (mOnActionEventListener != null) { 
				mOnActionEventListener.onActionEvent(ActionEvent.SET);
			}
		}
		return this;
	}
	
	protected void setValue(T value) {
		//OVERRIDE TO SET SUBCLASS-SPECIFIC VALUE AFTER SANITY CHECKS
	}

	public boolean isSet() {
		return (mCurrentValue != null);
	}

	public String toString() {
		return (isSet() ? prepareString() : "-");
	}

	protected View.OnClickListener mSaveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			saveAction();
		}
	};

	protected View.OnClickListener mCancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			cancelAction();
		}
	};

	protected DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			cancelAction();
		}
	};

	protected DialogInterface.OnKeyListener mKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean result = false;
			// Back reverts the edit like Cancel and consumes the key.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				cancelAction();
				result = true;
			}
			return result;
		}
	};

	// IMPLEMENT IN SUBCLASS
	protected abstract void refreshDialog();

	protected void saveAction() {
		mDialog.dismiss();
		// Commits the edit, so a later cancel reverts to this value.
		mPreviousValue = mCurrentValue;
		if (mOnActionEventListener != null) {
			mOnActionEventListener.onActionEvent(ActionEvent.COMPLETED);
		}
	}

	protected void cancelAction() {
		mDialog.dismiss();
		// Cancelling raises no event to the listener.
		mCurrentValue = mPreviousValue;
	}

	protected abstract void createDialog();
	protected abstract String prepareString();
	protected abstract T getDefaultValue();
}
