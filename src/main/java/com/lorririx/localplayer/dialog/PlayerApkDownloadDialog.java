/*
 * Offers to download a player package. Ok builds a DownloadItem from a title string, the app's
 * package name and a URL string resource, and hands it to DownloadServiceHelper. Either button
 * then closes the dialog.
 */
package com.lorririx.localplayer.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.util.NetworkUtil;
import com.lorririx.smart.dl.domain.DownloadItem;
import com.lorririx.smart.playsdk.download.DownloadServiceHelper;
import com.zhaopian.film.R;

public class PlayerApkDownloadDialog extends CommonDialog implements View.OnClickListener{

	private TextView okButton;
	private TextView cancelButton;
	private TextView hintText;
	
	public static CommonDialog newInstance() {
		return new PlayerApkDownloadDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_download_baofeng_apk_file, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}

	private void bindViews(View view) {
		cancelButton = (TextView) view.findViewById(R.id.tv_btn_cancel);
		okButton = (TextView) view.findViewById(R.id.tv_btn_ok);
		hintText = (TextView) view.findViewById(R.id.tv_dialog_download_baofeng_app_text);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		// On a mobile network the hint is replaced by a different string; otherwise the layout's
		// text stays.
		if (NetworkUtil.isMobileNetwork(getActivity())) {
			hintText.setText(R.string.download_baofeng_apk_dialog_text_in3G);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_ok:
			startDownload();
			break;
		}
		// Runs for both buttons, after startDownload for ok.
		dismiss();
	}

	private void startDownload() {
		// Skipped when the fragment is no longer attached, since the strings and package name come
		// from the activity.
		if (null != getActivity()) {
			DownloadItem downloadItem = DownloadServiceHelper.createDownloadItem(
					getString(R.string.download_baofeng_apk_online), // title
					getActivity().getPackageName(),
					getString(R.string.player_apk_url)//url
					);
			DownloadServiceHelper.startDownload(getActivity(), downloadItem);
		}
	}

}
