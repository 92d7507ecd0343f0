/*
 * Shows a two-button warning: ok sends code 2 with an empty string and -1 to the inherited
 * callback, and either button closes the dialog.
 */
package com.lorririx.localplayer.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorririx.smart.common.dialog.CommonDialog;
import com.zhaopian.film.R;

public class DeleteFileWarmDialog extends CommonDialog implements View.OnClickListener{

	private TextView okButton;
	private TextView cancelButton;
	private TextView titleText;

	public static CommonDialog newInstance() {
		return new DeleteFileWarmDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_del_file_warm, container);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}
	private void bindViews(View view) {
		titleText = (TextView) view.findViewById(R.id.tv_title);
		cancelButton = (TextView) view.findViewById(R.id.tv_btn_cancel);
		okButton = (TextView) view.findViewById(R.id.tv_btn_ok);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_ok:
			// The callback is optional; with none set, ok only closes the dialog.
			if (null != callback) {
				callback.onDialogMsg(2, "", -1);
			}
			break;
		}
		// Reached for both buttons, so cancel needs no case of its own.
		dismiss();
	}

}
