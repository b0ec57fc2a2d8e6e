/*
 * A Double-valued wheel action whose subclasses set a min–max range and return themselves for
 * chaining.
 */
package com.belterix.android.widget.prototype;

public abstract class AbstractMultiDigitSelectorAction extends AbstractWheelAction<Double> {

	public AbstractMultiDigitSelectorAction(String title) {
		super(title);
	}

	public abstract AbstractMultiDigitSelectorAction setRange(int min, int max);
}
