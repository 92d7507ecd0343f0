package com.lorririx.localplayer.receiver;

/**
 * Told by ScanReceiver when a media scan or a thumbnail pass has ended.
 */
public interface ScanListener {

	/**
	 * A media scan ended; success is false when it failed.
	 */
	void onScanComplete(boolean success);

	/**
	 * The thumbnails of the library were made.
	 */
	void onThumbComplete();
}
