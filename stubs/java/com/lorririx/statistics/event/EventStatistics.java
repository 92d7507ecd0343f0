// Stand-in for the maker's statistics SDK (com.lorririx.statistics): it only logs the events.
package com.lorririx.statistics.event;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Logs statistics events instead of sending them.
 */
public final class EventStatistics {

	private static final String TAG = "EventStatistics";

	private EventStatistics() {
	}

	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
		Log.i(TAG, "event: " + eventId + " " + params);
	}
}
