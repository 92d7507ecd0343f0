package com.lorririx.smart.common.data.prefs;

/**
 * Keys of the app-wide values kept in CommonPreferences.
 */
public final class CommonPreferenceKey {

	/** Boolean: true until the first launch has started its scan. */
	public static final String FIRST_RUN = "first_run";

	/** Boolean: true once a media scan has finished successfully. */
	public static final String IS_SCAN_SUCCESS = "is_scan_success";

	private CommonPreferenceKey() {
	}
}
