package com.lorririx.localplayer.update;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.lorririx.localplayer.dialog.LoadingDialogs;
import com.lorririx.localplayer.dialog.UpdateDialog;
import com.lorririx.smart.common.config.prefs.PreferenceKey;
import com.lorririx.smart.common.config.prefs.PreferenceStore;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.utils.LogUtil;
import com.lorririx.smart.common.utils.ToastUtil;
import com.zhaopian.film.R;

/**
 * Runs a version check and handles its result through the UpdateCallback methods. `silent` decides
 * whether the user sees the loading dialog, network errors and the "already latest" toast.
 */
public class UpdateView implements View.OnClickListener, UpdateCallback{

	private Activity activity;

	private CommonDialog dialog;

	private PlayerInfo updateItem;

	private boolean silent;

	private boolean noticeShown = false;

	public UpdateView(Activity context) {
		this.activity = context;
	}

	/**
	 * 版本检测 silent:true;静默模式 否则先显示等待对话框
	 */
	public void checkVersion(boolean silent) {
		// Kept in a field so the callbacks, which arrive later, know which mode the check ran in.
		this.silent = silent;

		if (!silent) {
			showWarmDialog();
		}
		LogUtil.d("UpdateView", "checkVersion");
		new VersionCheckTask(activity, this, silent).execute("");
	}

	protected synchronized void showUpgradeDialog() {
		// No upgrade dialog is shown once the activity is finishing.
		if (!activity.isFinishing()) {
			LogUtil.i("UpdateView", "显示升级对话框");		
			CommonDialog upgradeDialog = UpdateDialog.newInstance(updateItem, silent);
			FragmentManager fm = activity.getFragmentManager();
			upgradeDialog.setListener(null);
			upgradeDialog.showDialog(fm, upgradeDialog.getClass().getName());			
		}
	}
	
	protected synchronized void showWarmDialog() {
		FragmentManager fragmentManager = activity.getFragmentManager();
		// Closes any visible loading dialog before the reference is replaced, so dismissDialog
		// only ever targets the newest one.
		if (dialog != null && dialog.isVisible()) {
			dialog.dismiss();
		}
		dialog = LoadingDialogs.newInstance(activity.getString(R.string.dialog_title_warm));
		dialog.setListener(null);
		dialog.show(fragmentManager, dialog.getClass().getName());
	}

	@Override
	public void onClick(View v) {}

	@Override
	public void onDataSuccess(PlayerInfo item) {
		LogUtil.i("UpdateView", "数据请求成功");

		updateItem = item;

		dismissDialog();

		showUpdateIfNeeded(silent);
	}

	@Override
	public void onDataFailed() {
		LogUtil.i("UpdateView", "数据请求失败");
		// In silent mode no loading dialog was opened, and failures stay quiet.
		if (!silent) {
			dismissDialog();
			ToastUtil.showToast(activity, R.string.dialog_update_net_error);
		}
	}

	@Override
	public void onNoUpdateNeeded() {
		LogUtil.i("UpdateView", "无需升级");
		dismissDialog();
		if (!silent) {
			Toast.makeText(activity, R.string.update_has_been_new_version,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The dialog is null when every check so far ran silently.
	 */
	private void dismissDialog() {
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * 是否需要显示升级对话框
	 */
	private boolean shouldShowUpdateDialog() {
		boolean showedDialog = false;
		if (updateItem != null) {
			LogUtil.i("UpdateView",
					"updateItem.getType():" + updateItem.getType());
			// 如果是强制更新
			if (updateItem.getType() == 1) {
				showedDialog = true;
				LogUtil.i("UpdateView", "force update dialog will show");
			} else if (!isWithinDelayPeriod()) {
				LogUtil.d("UpdateView", "shouldShowUpdateDialog  满足七天不显示条件");
				//否则，显示升级对话框
				showedDialog = true;
			}
		}
		return showedDialog;
	}

	private boolean isWithinDelayPeriod() {
		long delayTime = PreferenceStore.getInstance(activity).getLong(PreferenceKey.AUTO_UPDATE_DELAY, 0L);
		long delta = System.currentTimeMillis() - delayTime;
		// 7天内不在提示
		return silent && delta < 60 * 60 * 24 * 7;
	}

	private void showUpdateIfNeeded(boolean silent) {
		if (!shouldShowUpdateDialog()) {
			LogUtil.d("UpdateView", "不显示升级对话框");
		} else {
			showUpgradeDialog();
		}
	}

}
