package com.lorririx.localplayer.playback;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

/**
 * Tells the system media scanner that a file appeared, changed or went away, so other apps'
 * media lists follow.
 */
public class MediaRefresher {

	private MediaRefresher() {
	}

	/**
	 * Asks the media scanner to (re)read the path; a path with no file drops it from the system's
	 * media store.
	 */
	public static void scanFile(Context context, String path) {
		if (context == null || TextUtils.isEmpty(path)) {
			return;
		}
		MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
	}
}
