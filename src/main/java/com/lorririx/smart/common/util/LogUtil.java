package com.lorririx.smart.common.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public final class LogUtil {

	private LogUtil() {
	}

	/**
	 * Logs at info level.
	 */
	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/**
	 * Logs at debug level.
	 */
	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
