package com.lorririx.localplayer.dialog;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorririx.smart.dl.core.listener.DownloadListener;
import com.lorririx.smart.dl.domain.DownloadItem;
import com.lorririx.smart.playsdk.download.DownloadManager;

/**
 * The update dialog's link to the download service: once bound it registers the dialog's listener
 * and shows where the dialog's download already is; the service drops the listener on unbind.
 */
public class DownloadServiceConnection implements ServiceConnection {

	private final UpdateDialog dialog;
	private final DownloadListener listener;
	private DownloadManager.DownloadBinder binder;

	public DownloadServiceConnection(UpdateDialog dialog, DownloadListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		if (!(service instanceof DownloadManager.DownloadBinder)) {
			return;
		}
		binder = (DownloadManager.DownloadBinder) service;
		binder.addListener(listener);
		// Progress made before the binding is shown at once.
		DownloadItem current = binder.findItem(dialog.downloadItem);
		if (current != null) {
			listener.onProgress(current);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		if (binder != null) {
			binder.removeListener(listener);
			binder = null;
		}
	}
}
