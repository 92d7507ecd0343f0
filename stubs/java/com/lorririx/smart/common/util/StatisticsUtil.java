// Stand-in for the maker's analytics helper (StatisticsUtil of its common module): it only logs the event.
package com.lorririx.smart.common.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs click events instead of sending them.
 */
public final class StatisticsUtil {

	private static final String TAG = "StatisticsUtil";

	private StatisticsUtil() {
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event: " + eventId);
	}
}
