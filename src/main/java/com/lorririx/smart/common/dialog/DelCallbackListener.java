package com.lorririx.smart.common.dialog;

/**
 * Receives the result of a CommonDialog.
 */
public interface DelCallbackListener {

	/**
	 * Called by a dialog when the user confirms it.
	 *
	 * @param flag      what the dialog reports (1 rename, 2 delete, 3 password set)
	 * @param msg       the text the dialog carries, or ""
	 * @param selection a dialog-specific value, such as the rename type
	 */
	void onDialogMsg(int flag, String msg, int selection);
}
