/*
 * Offers a plugin update described by a PlayerInfo and starts its download through
 * DownloadServiceHelper. A non-forced update dismisses on OK and downloads in the background. A
 * forced one (upgrade type 1) cannot be cancelled, switches the flipper to the progress page,
 * binds DownloadManager through a DownloadServiceConnection holding downloadListener, and offers a
 * pause icon. Flipper pages are 0 for the change log, 1 for progress and 2 for a pause or error
 * message. Each button's role at click time is read from the string id that setButtons stored in
 * its tag.
 */
package com.lorririx.localplayer.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorririx.localplayer.adapter.PlaylistAdapter;
import com.lorririx.localplayer.update.PlayerInfo;
import com.lorririx.localplayer.widget.FixedViewFlipper;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.data.prefs.CommonPreferences;
import com.lorririx.smart.common.storage.prefs.PreferenceKey;
import com.lorririx.smart.common.util.LogUtil;
import com.lorririx.smart.dl.core.listener.DownloadListener;
import com.lorririx.smart.dl.domain.DownloadItem;
import com.lorririx.smart.playsdk.download.DownloadManager;
import com.lorririx.smart.playsdk.download.DownloadServiceHelper;
import com.zhaopian.film.R;

/**
 * 类描述:更新插件版本的对话框
 * 功能详细描述: 该对话框是用于两种下载插件的方式：
 * 1.用户触发升级(在线升级)
 * 2.播放器自动触发升级
 * 更新提示时可以选择现在更新、以后再说和退出播放器。
 */
public class UpdateDialog extends CommonDialog implements View.OnClickListener {
	// 记录是否绑定下载服务
	private boolean bound;
	// 记录升级信息
	private PlayerInfo updateInfo;
	// 显示标题的TextView
	private TextView titleView;
	// 显示暂停按钮的控件
	private ImageView pauseIcon;
	// 显示更新日志的ListView
	private ListView listView;
	// 显示下载进度的进度条
	private ProgressBar progressBar;
	// 显示下载进度数值的view
	private TextView progressText;
	// 展现更新多种布局的类层布局
	private FixedViewFlipper flipper;
	// 显示内容的TextView
	private TextView contentText;
	// 取消按钮
	private TextView cancelButton;
	// 升级按钮
	private TextView okButton;
	// 自动触发升级或是非自动触发升级
	private boolean autoUpdate;
	// 下载服务连接
	private DownloadServiceConnection serviceConnection;
	// 下载任务
	DownloadItem downloadItem;
	// 下载监听
	private DownloadListener downloadListener = new UpdateDownloadListener(this);

	/**
	 * 获取Dialog实例
	 * @param info
	 * @param auto
	 * @return CommonDialog
	 */
	public static CommonDialog newInstance(PlayerInfo info, boolean auto) {
		// Stored as arguments so the info and the auto flag survive recreation. PlayerInfo must be
		// Serializable for putSerializable.
		UpdateDialog dialog = new UpdateDialog();
		Bundle args = new Bundle();
		args.putSerializable("value_type", info);
		args.putBoolean("value_auto", auto);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read in onAttach, which runs before onViewCreated, so isForced and initViews already see
		// the info.
		updateInfo = (PlayerInfo) getArguments().getSerializable("value_type");
		autoUpdate = getArguments().getBoolean("value_auto");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.update_dialog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A forced update cannot be closed with back or an outside touch.
		setCancelable(!isForced());
		initViews(view);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onViewCreated, so listView is already set. This also
		// creates serviceConnection before any OK click can bind with it.
		setupList();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// bound makes this a no-op when the service was never bound, as in the non-forced path.
		unbindDownloadService();
	}
	
	/**
	 * 是否是强制升级
	 * @return boolean
	 */
	private boolean isForced() {
		// Only upgrade type 1 counts as forced. A null info is treated as not forced.
		if(null != updateInfo) {
			int upgrade = updateInfo.getUpgradeType();
			if (upgrade == 1)
				return true;
		}
		return false;
	}

	/**
	 * 获取插件升级更新内容数据
	 */
	private void setupList() {
		// 创建下载服务连接
		serviceConnection = new DownloadServiceConnection(this, downloadListener);
		PlaylistAdapter adapter = new PlaylistAdapter(getActivity(), updateInfo.getChangeLog());
		FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) listView.getLayoutParams();
		// 动态调整高度
		if (updateInfo.getChangeLog().size() > 8)
			para.height = 300;// 固定高度
		listView.setLayoutParams(para);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 初始化控件
	 * @param view
	 */
	private void initViews(View view) {
		titleView = (TextView) view.findViewById(R.id.tv_title);
		pauseIcon = (ImageView) view.findViewById(R.id.iv_pause);
		listView = (ListView) view.findViewById(R.id.lv_content);
		progressBar = (ProgressBar) view.findViewById(R.id.pb_progross);
		progressText = (TextView) view.findViewById(R.id.tv_proggress);
		contentText = (TextView) view.findViewById(R.id.tv_content);
		flipper = (FixedViewFlipper) view.findViewById(R.id.fvf_content);
		cancelButton = (TextView) view.findViewById(R.id.tv_btn_cancel);
		okButton = (TextView) view.findViewById(R.id.tv_btn_ok);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		pauseIcon.setOnClickListener(this);
		// Starts on the change-log page with "next time" and "update now" buttons.
		flipper.setDisplayedChild(0);
		titleView.setText(updateInfo.getTitle());
		setButtons(R.string.update_dialog_next_time, R.string.update_dialog_update_now);
		// 判断是否为强制升级
		if(isForced()) {
			//强制升级取消按钮不显示，只能退出或是进行升级。
			cancelButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置显示按钮的内容 
	 * @param btn1Type 按钮1文字
	 * @param btn2Type 按钮2文字
	 */
	private void setButtons(int btn1Type, int btn2Type) {
		// A 0 id hides the button. Otherwise the id becomes both its text and its tag, which
		// onClick reads to know the button's current role.
		if (btn1Type == 0)
			cancelButton.setVisibility(View.GONE);
		else {
			cancelButton.setTag(btn1Type);
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(btn1Type);
		}
		if (btn2Type == 0)
			okButton.setVisibility(View.GONE);
		else {
			okButton.setVisibility(View.VISIBLE);
			okButton.setText(btn2Type);
			okButton.setTag(btn2Type);
		}
	}

	/**
	 * 控件监听点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 取消按钮
		case R.id.tv_btn_cancel:
			dismiss();
			// The tag is always set here, because the button is visible only after setButtons gave
			// it a non-zero id.
			int textId = (Integer) view.getTag();
			// 如果是自动升级触发并且选择以后再说时，将时间存入配置文件
			if (autoUpdate && textId == R.string.update_dialog_next_time) {
				LogUtil.info("UpdateDialog", "onClick  自动升级弹窗 以后再说  时间: "
						+ System.currentTimeMillis());
				//存入配置文件
				CommonPreferences.getInstance(getActivity())
						.setValue(PreferenceKey.AUTO_UPDATE_DELAY,
								System.currentTimeMillis());
			}
			// In forced mode the cancel button appears only on the pause page, so pressing it
			// there exits the process.
			if (isForced()) {
				// 退出播放器
				System.exit(0);
			}
			break;
		// 升级按钮
		case R.id.tv_btn_ok:
			// startDownload runs before binding, so downloadItem exists when pause or progress
			// updates use it.
			if (isForced()) {
				flipper.setDisplayedChild(1);
				titleView.setText(R.string.update_dialog_title_updating);
				// 开始下载
				startDownload(true);
				// 绑定下载服务
				bindDownloadService();
				// During a forced download both buttons are hidden, leaving the pause icon as the
				// only control.
				setButtons(0, 0);
				pauseIcon.setVisibility(View.VISIBLE);
			} else {
				LogUtil.debug("UpdateDialog", "onClick update_dialog_normal_rightBtn");
				dismiss();
				startDownload(true);
			}

			break;
		// 暂停按钮
		case R.id.iv_pause:
			contentText.setText(R.string.update_dialog_pause_content);
			flipper.setDisplayedChild(2);
			// The continue label lands on okButton, so pressing it re-enters the OK case. That
			// builds a new DownloadItem, and bindDownloadService skips because bound is already
			// true.
			DownloadServiceHelper.pauseDownload(getActivity(), downloadItem);
			setButtons(R.string.update_dialog_update_exit, R.string.update_dialog_update_continue);
			break;
		}
	}

	/**
	 * 进行下载服务的绑定
	 */
	private void bindDownloadService() {
		// bound is set right after the bindService call, not when the connection completes, so
		// repeated OK presses bind only once.
		if (!bound) {
			LogUtil.debug("UpdateDialog", "bind");
			Intent service = new Intent(getActivity(), DownloadManager.class);
			getActivity().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
			bound = true;
		}
	}

	/**
	 * 取消下载服务的绑定
	 */
	final void unbindDownloadService() {
		if (bound) {
			LogUtil.debug("UpdateDialog", "unbind");
			getActivity().unbindService(serviceConnection);
			bound = false;
		}
	}

	/**
	 * 展示下载错误信息
	 */
	private void showError() {
		// Does nothing until initViews has assigned the views.
		if (progressBar != null) {
			flipper.setDisplayedChild(2);
			contentText.setText(R.string.update_dialog_error_content);
			pauseIcon.setVisibility(View.GONE);
			// Retry sits on okButton and runs the OK case again, restarting the download.
			setButtons(0, R.string.update_dialog_retry);
		}
	}

	/**
	 * 更新下载进度
	 * @param item
	 */
	void updateProgress(DownloadItem item) {
		// Only states 2 and 5 change the UI. Every other state is ignored.
		switch (item.getDownloadState()) {
		case 2:
			if (progressBar != null && progressText != null) {
				int downloaded = item.getDownloadedSize();
				int total = item.getTotalSize();
				if (total != 0) {
					// The 100L literal makes the multiplication long, so a size of 30,000,000
					// times 100 does not overflow int. For example, 512 of 2048 shows "25%". The
					// total != 0 check avoids dividing by zero.
					progressText.setText(downloaded * 100L / total + "%");
					progressBar.setProgress(downloaded);
					progressBar.setMax(total);
				}
			}
			break;
		case 5:
			showError();
			break;
		}
	}

	/**
	 * 开始下载插件
	 * @param update 设置为true
	 */
	private void startDownload(boolean update) {
		// Each call replaces downloadItem, and the pause button acts on the latest one.
		downloadItem = new DownloadItem(1);
		downloadItem.setTitle(updateInfo.getTitle());
		downloadItem.setHttpUrl(getDownloadUrl());
		downloadItem.setDownloadType(1);
		downloadItem.setApkInstallType(1);
		// Both calls in this class pass true, so the apk download type set is always 4.
		if (update)
			downloadItem.setApkDownloadType(4);
		else
			downloadItem.setApkDownloadType(1);
		DownloadServiceHelper.startDownload(getActivity(), downloadItem);
	}

	/**
	 * 获取下载链接
	 * @return 下载链接
	 */
	private String getDownloadUrl() {
		return updateInfo.getDownloadUrl(); 
	}
}
