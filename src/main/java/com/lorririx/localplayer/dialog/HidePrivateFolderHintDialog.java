/*
 * Inflates a one-button hint layout and closes when its ok button is pressed; nothing is stored or
 * reported.
 */
package com.lorririx.localplayer.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorririx.smart.common.dialog.CommonDialog;
import com.zhaopian.film.R;

public class HidePrivateFolderHintDialog extends CommonDialog implements View.OnClickListener{

	private TextView okButton;

	/**
	 * Needs no arguments or state; each call builds a fresh instance.
	 */
	public static CommonDialog newInstance() {
		return new HidePrivateFolderHintDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_hide_private_folder_hint, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}

	private void bindViews(View view) {
		okButton = (TextView) view.findViewById(R.id.tv_btn_ok);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_ok:
			/**
			 * ok按钮，关闭dialog，可添加操作。
			 */
			break;
		}
		// Dismiss sits after the switch, so it runs for any view routed here, and the ok case adds
		// nothing before it.
		dismiss();
	}

}
