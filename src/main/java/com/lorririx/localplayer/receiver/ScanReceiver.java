package com.lorririx.localplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorririx.smart.scan.core.ScanPermission;

/**
 * Receives the scan's broadcasts and passes them to its ScanListener: the scan action as a
 * successful scan, the exception action as a failed one, the thumbnail action as thumbnails made.
 */
public class ScanReceiver extends BroadcastReceiver {

	public static final String ACTION_THUMBNAIL = "com.lorririx.localplayer.services.ThumbnailService";

	private ScanListener scanListener;

	public void setScanListener(ScanListener scanListener) {
		this.scanListener = scanListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (scanListener == null || intent == null || intent.getAction() == null) {
			return;
		}
		String action = intent.getAction();
		if (ScanPermission.ACTION_SCAN.equals(action)) {
			scanListener.onScanComplete(true);
		} else if (ScanPermission.ACTION_SCAN_EXCEPTION.equals(action)) {
			scanListener.onScanComplete(false);
		} else if (ACTION_THUMBNAIL.equals(action)) {
			scanListener.onThumbComplete();
		}
	}
}
