package com.lorririx.smart.common.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Base of the app's dialogs: a platform DialogFragment without a title bar that reports its
 * result to one DelCallbackListener.
 */
public class CommonDialog extends DialogFragment {

	/**
	 * The listener the subclasses report to; null when nobody listens.
	 */
	protected DelCallbackListener callback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	/**
	 * Sets (or clears with null) the listener that receives this dialog's result.
	 */
	public void setListener(DelCallbackListener listener) {
		this.callback = listener;
	}

	/**
	 * Gives the input the focus and shows the soft keyboard for it.
	 */
	public void showSoftInput(final EditText input) {
		if (input == null) {
			return;
		}
		input.requestFocus();
		Dialog dialog = getDialog();
		if (dialog != null && dialog.getWindow() != null) {
			// Lets the window open the keyboard as soon as it gets the focus.
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		// The view is not attached yet when this runs from onViewCreated, so the request is posted.
		input.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) input.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}
}
