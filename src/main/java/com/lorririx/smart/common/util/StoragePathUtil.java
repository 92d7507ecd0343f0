package com.lorririx.smart.common.util;

import android.os.Environment;

/**
 * Storage paths shared by the lists and the player.
 */
public final class StoragePathUtil {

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
		return "";
	}
}
