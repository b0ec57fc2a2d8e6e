/*
 * A TextView that displays the value of an attached IAction and forwards taps to it. A tap calls
 * the action's doClick, and the action reports back through onActionEvent, which refreshes the
 * text and notifies the completion listener on COMPLETED. doSetText rebuilds the text whenever the
 * action, suffix, enabled state or action value changes.
 */
package com.belterix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belterix.android.widget.prototype.IAction;
import com.belterix.android.widget.prototype.IActionableView;

public class ClickableDisplayer<T extends IAction> extends TextView implements IActionableView<T>, View.OnClickListener, IAction.OnActionEventListener {

    private T mAction;
    private String mSuffix = "";
    private IActionableView.OnActionCompletedListener<T> mActionCompletedListener;
    private Context mContext;

    public ClickableDisplayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Registers through super because this class's own setOnClickListener throws.
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // setAction must be called before the first tap; otherwise mAction is null and this throws
        // NullPointerException.
        mAction.doClick();
    }

    @Override
    public T getAction() {
        return mAction;
    }

    @Override
    public void setAction(T action) {
        // Detaches this view from the previous action so that action's later events no longer
        // refresh it.
        if (mAction != null) {
            mAction.setOnActionEventListener(null);
        }
        mAction = action;
        // action must be non-null, or this line throws NullPointerException. The context is given
        // to the action before the listener is registered.
        mAction.setContext(mContext);
        mAction.setOnActionEventListener(this);
        doSetText();
    }

    public void setTextSuffix(String suffix) {
        // A null suffix is stored as empty, so the shown text never ends in "null".
        mSuffix = suffix == null ? "" : suffix;
        doSetText();
    }

    @Override
    public void onActionEvent(IAction.ActionEvent actionEvent) {
        // SET only refreshes the text. COMPLETED also notifies the listener, and any other event
        // is ignored.
        if (actionEvent == IAction.ActionEvent.COMPLETED) {
            doSetText();
            if (mActionCompletedListener!=null) {
                mActionCompletedListener.onActionCompleted(ClickableDisplayer.this, mAction);
            }
        } else if (actionEvent == IAction.ActionEvent.SET){
            doSetText();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling can still show "-" if the action is missing or unset, because doSetText checks
        // for that.
        if (enabled)
            doSetText();
        else
            setText("-");
    }

    @Override
    public void setOnActionCompletedListener(IActionableView.OnActionCompletedListener<T> onActionCompletedListener) {
        mActionCompletedListener = onActionCompletedListener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Tap handling belongs to the action, so registering a listener throws IllegalAccessError,
        // which is an Error rather than an Exception.
        throw new IllegalAccessError("This view does not support OnClickListener. Use OnActionCompletedListener instead.");
    }

    /**
     * Shows "-" when the view is disabled, there is no action or its value is not set; otherwise
     * the action's toString plus the suffix.
     */
    private void doSetText() {
        if (!isEnabled() || mAction == null || !mAction.isSet()) {
            setText("-");
        } else {
            setText(mAction.toString() + mSuffix);
        }
    }
}
