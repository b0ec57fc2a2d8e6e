/*
 * Base for an action that holds a value and reacts to onClick, handing results back through one
 * listener; subclasses use the mListener and mContext that the setters store.
 */
package com.belterix.android.widget.newsystem;

import android.content.Context;

public abstract class AbstractClickableDisplayerAction {

	protected ClickableDisplayerActionListener mListener;
	protected Context mContext;

	public interface ClickableDisplayerActionListener { 
		public void onValueReturned(Object o);
	}

	public abstract Object getValue();

	public abstract void setValue(Object o);	
	public abstract String toString();
	public abstract void onClick();

	public void setListener(ClickableDisplayerActionListener listener) {
		mListener = listener;
	}

	public void setContext(Context ctx) {
		mContext = ctx;
	}
}
