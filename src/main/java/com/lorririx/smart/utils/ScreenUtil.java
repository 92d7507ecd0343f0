package com.lorririx.smart.utils;

import android.content.Context;

/**
 * Screen measurements.
 */
public final class ScreenUtil {

	private ScreenUtil() {
	}

	/**
	 * The height of the system status bar in pixels (the framework's status_bar_height), 0 when the
	 * framework has no such dimension.
	 */
	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}
}
