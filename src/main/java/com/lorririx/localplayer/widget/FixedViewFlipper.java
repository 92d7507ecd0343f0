package com.lorririx.localplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that survives being detached: some framework versions throw from
 * onDetachedFromWindow (the receiver it unregisters was never registered); then it just stops
 * flipping.
 */
public class FixedViewFlipper extends ViewFlipper {

	public FixedViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			stopFlipping();
		}
	}
}
