package com.lorririx.localplayer.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorririx.smart.common.dialog.CommonDialog;
import com.zhaopian.film.R;

/**
 * A spinner with a line of text, shown while the app works (for example the first scan).
 */
public class LoadingDialog extends CommonDialog {

	private static final String ARG_TEXT = "loading_text";
	private static final String ARG_CANCELABLE = "loading_cancelable";

	/**
	 * @param text       the text shown next to the spinner
	 * @param cancelable whether the back key and outside touches close the dialog
	 */
	public static LoadingDialog newInstance(String text, boolean cancelable) {
		LoadingDialog dialog = new LoadingDialog();
		Bundle args = new Bundle();
		args.putString(ARG_TEXT, text);
		args.putBoolean(ARG_CANCELABLE, cancelable);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		setCancelable(args != null && args.getBoolean(ARG_CANCELABLE, false));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_loading, container, false);
		TextView textView = (TextView) view.findViewById(R.id.tv_loading_text);
		Bundle args = getArguments();
		textView.setText(args != null ? args.getString(ARG_TEXT, "") : "");
		return view;
	}
}
