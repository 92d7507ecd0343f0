package com.lorririx.localplayer.activity;

import android.app.Activity;

import com.lorririx.localplayer.dialog.DialogInput;
import com.lorririx.localplayer.dialog.TwoButtonInputDialog;

/**
 * Asks ScanConfigActivity for a new file extension. The left button adds the typed extension
 * (ScanConfigActivity shows why one is refused), refreshes the list when it was added, and closes;
 * the right button only closes.
 */
public class ExtensionDialog extends TwoButtonInputDialog {
	private final ScanConfigActivity activity;

	public ExtensionDialog(Activity context, ScanConfigActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void leftBtnClick(DialogInput result) {
		if (activity.addExtension(result)) {
			activity.refreshUi();
		}
		dismiss();
	}

	@Override
	public void rightBtnClick(DialogInput result) {
		dismiss();
	}
}
