package com.lorririx.smart.dl.core.listener;

import com.lorririx.smart.dl.domain.DownloadItem;

/**
 * Hears what the download service does with its items. Both calls come on the main thread, each
 * with a copy of the item as it was when it happened.
 */
public interface DownloadListener {

	/**
	 * More of the item has arrived: getDownloadedSize() of getTotalSize() (0 when the server gave no
	 * length).
	 */
	void onProgress(DownloadItem item);

	/**
	 * The item's getDownloadState() changed: downloading (2), paused (3), done (4) or error (5).
	 */
	void onStateChanged(DownloadItem item);
}
