package com.lorririx.localplayer.dialog;

import android.app.Activity;

import com.lorririx.smart.dl.core.listener.DownloadListener;
import com.lorririx.smart.dl.domain.ChildDownloadItem;
import com.lorririx.smart.dl.domain.DownloadItem;
import com.lorririx.smart.playsdk.download.DownloadServiceHelper;

import java.io.File;

/**
 * Shows the update download's progress and errors in the update dialog; when the file is complete
 * it hands it to the system installer and unbinds the dialog from the service.
 */
public class UpdateDownloadListener implements DownloadListener {

	private final UpdateDialog dialog;

	public UpdateDownloadListener(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onProgress(DownloadItem item) {
		if (isDialogItem(item)) {
			dialog.updateProgress(item);
		}
	}

	@Override
	public void onStateChanged(DownloadItem item) {
		if (!isDialogItem(item)) {
			return;
		}
		if (item.getDownloadState() == DownloadItem.STATE_DONE) {
			Activity activity = dialog.getActivity();
			if (!item.getChildTasks().isEmpty()) {
				ChildDownloadItem child = item.getChildTasks().get(0);
				DownloadServiceHelper.openInstaller(activity, new File(child.getPath()));
			}
			dialog.unbindDownloadService();
		} else {
			dialog.updateProgress(item);
		}
	}

	/**
	 * Only the dialog's own download counts, and only while the dialog is on screen.
	 */
	private boolean isDialogItem(DownloadItem item) {
		return dialog.getActivity() != null && dialog.downloadItem != null && dialog.downloadItem.equals(item);
	}
}
