package com.lorririx.smart.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts activities from an activity, optionally closing the caller.
 */
public final class ActivityLauncher {

	private ActivityLauncher() {
	}

	/**
	 * Starts the activity class with the extras in bundle (may be null).
	 *
	 * @param finishCaller true to finish the calling activity after the start
	 */
	public static void launch(Activity activity, Class<?> cls, Bundle bundle, boolean finishCaller) {
		if (activity == null) {
			// A fragment that is no longer attached passes null: there is nothing to start from.
			return;
		}
		launchIntent(activity, new Intent(activity, cls), bundle, finishCaller);
	}

	/**
	 * Starts the given intent with the extras in bundle (may be null) added.
	 *
	 * @param finishCaller true to finish the calling activity after the start
	 */
	public static void launchIntent(Activity activity, Intent intent, Bundle bundle, boolean finishCaller) {
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		if (finishCaller) {
			activity.finish();
		}
	}
}
