package com.lorririx.smart.playsdk.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorririx.localplayer.playback.PasswordHasher;

/**
 * Player and library settings (SharedPreferences "play_settings").
 */
public class PlaySettings {

	private static final String FILE_NAME = "play_settings";
	private static final String KEY_HISTORY_ENABLED = "history_enabled";
	private static final String KEY_DOWNLOAD_SEEN_COUNT = "download_seen_count";
	private static final String KEY_SCAN_ALL_STORAGE = "scan_all_storage";
	private static final String KEY_SCAN_ANDROID = "scan_android";
	private static final String KEY_GESTURE_ENABLED = "gesture_enabled";

	private static PlaySettings sInstance;

	private final Context context;
	private final SharedPreferences prefs;

	private PlaySettings(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PlaySettings getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sInstance == null || sInstance.context != app) {
			sInstance = new PlaySettings(app);
		}
		return sInstance;
	}

	/**
	 * Whether the home list shows the play-history entry (default true).
	 */
	public boolean isHistoryEnabled() {
		return prefs.getBoolean(KEY_HISTORY_ENABLED, true);
	}

	public void setHistoryEnabled(boolean enabled) {
		prefs.edit().putBoolean(KEY_HISTORY_ENABLED, enabled).apply();
	}

	/**
	 * How many downloads the user has already seen; the rest count as new (default 0).
	 */
	public int getDownloadSeenCount() {
		return prefs.getInt(KEY_DOWNLOAD_SEEN_COUNT, 0);
	}

	public void setDownloadSeenCount(int count) {
		prefs.edit().putInt(KEY_DOWNLOAD_SEEN_COUNT, count).apply();
	}

	/**
	 * Whether the scan also covers the extra (removable) storages (default false).
	 */
	public boolean isScanAllStorage() {
		return prefs.getBoolean(KEY_SCAN_ALL_STORAGE, false);
	}

	/**
	 * Whether the scan enters the storage's Android folder (default false).
	 */
	public boolean isScanAndroid() {
		return prefs.getBoolean(KEY_SCAN_ANDROID, false);
	}

	public void setScanAndroid(boolean scan) {
		prefs.edit().putBoolean(KEY_SCAN_ANDROID, scan).apply();
	}

	/**
	 * Whether the player reacts to swipe gestures (default true).
	 */
	public boolean isGestureEnabled() {
		return prefs.getBoolean(KEY_GESTURE_ENABLED, true);
	}

	public void setGestureEnabled(boolean enabled) {
		prefs.edit().putBoolean(KEY_GESTURE_ENABLED, enabled).apply();
	}

	/**
	 * Checks the key the application hands to the player: it must be the SHA-256 (hex, as
	 * PasswordHasher gives it) of this installed package's name.
	 */
	public boolean checkCompressKey(String key) {
		return key != null && key.equals(PasswordHasher.hash(context.getPackageName()));
	}
}
