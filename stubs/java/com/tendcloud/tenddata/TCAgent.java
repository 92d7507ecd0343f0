// Stand-in for the analytics SDK's TCAgent (com.tendcloud.tenddata): it only logs the event.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Logs analytics events instead of sending them.
 */
public final class TCAgent {

	private static final String TAG = "TCAgent";

	private TCAgent() {
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event: " + eventId);
	}
}
