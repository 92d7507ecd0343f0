package com.lorririx.smart.common.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value store (SharedPreferences "common_preferences"). The keys are the constants of
 * CommonPreferenceKey, CodecPreferenceKey and storage.prefs.PreferenceKey.
 */
public class CommonPreferences {

	private static final String FILE_NAME = "common_preferences";

	private static CommonPreferences sInstance;

	private final Context context;
	private final SharedPreferences prefs;

	private CommonPreferences(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The store of the application that context belongs to.
	 */
	public static synchronized CommonPreferences getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sInstance == null || sInstance.context != app) {
			sInstance = new CommonPreferences(app);
		}
		return sInstance;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	/**
	 * Stores a Boolean or Long under key; null removes the key.
	 *
	 * @throws IllegalArgumentException for any other value type
	 */
	public void setValue(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			throw new IllegalArgumentException("Unsupported preference type: " + value.getClass().getName());
		}
		editor.apply();
	}
}
