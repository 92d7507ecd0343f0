package com.lorririx.smart.common.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Fills a RankInfo from the activity's screen.
 */
public final class PopupPositionHelper {

	private PopupPositionHelper() {
	}

	/**
	 * Stores the activity's current screen width (pixels) in rankInfo.
	 */
	public static void fillPosition(Activity activity, RankInfo rankInfo) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		rankInfo.setOffset(metrics.widthPixels);
	}
}
