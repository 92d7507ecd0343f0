package com.lorririx.smart.common.util;

import android.os.Environment;

/**
 * Storage paths shared by the lists and the player.
 */
public final class StoragePathUtil {

	/**
	 * The thumbnail of an item that has no picture of its own (an online stream): empty, so the
	 * lists show their default icon.
	 */
	private static final String DEFAULT_THUMBNAIL = "";

	private StoragePathUtil() {
	}

	/**
	 * The absolute path of the primary external storage, e.g. "/storage/emulated/0".
	 */
	public static String getSdPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * The thumbnail value for items without a picture ("" = show the default icon).
	 */
	public static String getDefaultThumbnail() {
		return DEFAULT_THUMBNAIL;
	}
}
