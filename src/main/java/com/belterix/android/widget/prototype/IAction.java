/*
 * Contract for a value-editing action that a view triggers with doClick and that reports SET and
 * COMPLETED events to its listener.
 */
package com.belterix.android.widget.prototype;

import android.content.Context;

public interface IAction {

	public enum ActionEvent { SET, COMPLETED };
	
	public interface OnActionEventListener {
		void onActionEvent(ActionEvent event);
	}

	void setContext(Context context);

	void setOnActionEventListener(IAction.OnActionEventListener onActionEventListener);

	void doClick();

	boolean isSet();

	String toString();
}
