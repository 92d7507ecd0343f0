package com.lorririx.smart.common.storage.prefs;

/**
 * Keys of the update and network values kept in CommonPreferences.
 */
public final class PreferenceKey {

	/** Long: when (millis) the user last chose "next time" on an automatic update prompt. */
	public static final String AUTO_UPDATE_DELAY = "auto_update_delay";

	/** Boolean: the user allowed playing over a mobile network. */
	public static final String IS_ALLOW_3G_PLAY = "is_allow_3g_play";

	private PreferenceKey() {
	}
}
