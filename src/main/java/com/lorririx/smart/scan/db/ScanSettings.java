package com.lorririx.smart.scan.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The scan's filter times: files shorter than these are not put in the library. The video time
 * is kept in milliseconds, the audio time in seconds (as ScanConfigActivity stores them); both
 * default to 0 (no filter). Values set are held in memory until {@link #save()}.
 */
public class ScanSettings {

	private static final String PREFS_NAME = "scan_settings";
	private static final String KEY_VIDEO_FILTER = "video_filter_time";
	private static final String KEY_AUDIO_FILTER = "audio_filter_time";

	private static ScanSettings instance;

	private final Context appContext;
	private int videoFilterTime;
	private int audioFilterTime;

	private ScanSettings(Context appContext) {
		this.appContext = appContext;
		load();
	}

	public static synchronized ScanSettings getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app) {
			instance = new ScanSettings(app);
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Reads the stored values, dropping unsaved ones.
	 */
	public void load() {
		videoFilterTime = prefs().getInt(KEY_VIDEO_FILTER, 0);
		audioFilterTime = prefs().getInt(KEY_AUDIO_FILTER, 0);
	}

	/**
	 * Stores the values held in memory.
	 */
	public void save() {
		prefs().edit().putInt(KEY_VIDEO_FILTER, videoFilterTime).putInt(KEY_AUDIO_FILTER, audioFilterTime).apply();
	}

	/**
	 * Minimum video duration in milliseconds.
	 */
	public int getVideoFilterTime() {
		return videoFilterTime;
	}

	public void setVideoFilterTime(int videoFilterTime) {
		this.videoFilterTime = videoFilterTime;
	}

	/**
	 * Minimum audio duration in seconds.
	 */
	public int getAudioFilterTime() {
		return audioFilterTime;
	}

	public void setAudioFilterTime(int audioFilterTime) {
		this.audioFilterTime = audioFilterTime;
	}
}
