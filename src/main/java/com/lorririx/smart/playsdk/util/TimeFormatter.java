package com.lorririx.smart.playsdk.util;

import java.util.Locale;

/**
 * Formats a play position for display.
 */
public final class TimeFormatter {

	private TimeFormatter() {
	}

	/**
	 * Milliseconds as "mm:ss", or "H:mm:ss" from one hour on. 83000 gives "01:23", 3723000 gives
	 * "1:02:03". A negative value counts as 0.
	 */
	public static String format(int ms) {
		int totalSeconds = Math.max(ms, 0) / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds % 3600) / 60;
		int seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
