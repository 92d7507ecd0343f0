package com.lorririx.smart.common.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's user choices: decode type and frame rotation (SharedPreferences "player_config").
 */
public class PlayerConfig {

	private static final String FILE_NAME = "player_config";
	private static final String KEY_DECODE_TYPE = "decode_type";
	private static final String KEY_FRAME_ROTATE_TYPE = "frame_rotate_type";

	/** DecodeType.DECODE_AUTO's ordinal. */
	private static final int DEFAULT_DECODE_TYPE = 0;

	/** 1 = rotate freely with the sensor (0 video size, 2 horizontal, 3 rotation off). */
	private static final int DEFAULT_FRAME_ROTATE_TYPE = 1;

	private static PlayerConfig sInstance;

	private final Context context;
	private final SharedPreferences prefs;

	private PlayerConfig(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PlayerConfig getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sInstance == null || sInstance.context != app) {
			sInstance = new PlayerConfig(app);
		}
		return sInstance;
	}

	/**
	 * The stored DecodeType ordinal (DECODE_AUTO when none).
	 */
	public int getDecodeType() {
		return prefs.getInt(KEY_DECODE_TYPE, DEFAULT_DECODE_TYPE);
	}

	public void setDecodeType(int decodeType) {
		prefs.edit().putInt(KEY_DECODE_TYPE, decodeType).apply();
	}

	/**
	 * The stored frame rotation type, 0..3.
	 */
	public int getFrameRotateType() {
		return prefs.getInt(KEY_FRAME_ROTATE_TYPE, DEFAULT_FRAME_ROTATE_TYPE);
	}

	public void setFrameRotateType(int frameRotateType) {
		prefs.edit().putInt(KEY_FRAME_ROTATE_TYPE, frameRotateType).apply();
	}
}
