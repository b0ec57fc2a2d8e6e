package com.belterix.android.widget.prototype;

/**
 * An action whose value is picked on wheels in its dialog.
 */
public abstract class AbstractWheelAction<T> extends AbstractAction<T> {

    public AbstractWheelAction(String title) {
        super(title);
    }
}
