/*
 * Runs an app version check and reacts to its result. checkVersion records the silent flag, shows
 * a loading dialog unless silent, and starts VersionCheckTask with this object as the
 * UpdateCallback. On success the returned PlayerInfo is stored and the code decides whether to
 * show the upgrade dialog. A forced upgrade always shows it; otherwise the dialog shows unless a
 * silent check falls within seven days of the stored delay timestamp. The silent field is read by
 * every later callback, so a new check overwrites it for any result still pending.
 */
package com.lorririx.localplayer.update;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.lorririx.localplayer.dialog.LoadingDialog;
import com.lorririx.localplayer.dialog.UpdateDialog;
import com.lorririx.smart.common.data.prefs.CommonPreferences;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.storage.prefs.PreferenceKey;
import com.lorririx.smart.common.util.LogUtil;
import com.lorririx.smart.common.util.ToastUtil;
import com.zhaopian.film.R;

public class UpdateView implements View.OnClickListener, UpdateCallback{

	private Activity activity;

	/**
	 * Holds only the loading dialog; the upgrade dialog stays local to showUpgradeDialog, so
	 * dismissDialog never closes it.
	 */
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
		this.silent = silent;

		if (!silent) {
			showWarmDialog();
		}
		LogUtil.debug("UpdateView", "checkVersion");
		new VersionCheckTask(activity, this, silent).execute("");
	}

	/**
	 * Checks isFinishing because the result arrives asynchronously and the activity may be closing
	 * by then; the dialog gets updateItem and the silent flag.
	 */
	protected synchronized void showUpgradeDialog() {
		if (!activity.isFinishing()) {
			LogUtil.info("UpdateView", "显示升级对话框");		
			CommonDialog upgradeDialog = UpdateDialog.newInstance(updateItem, silent);
			FragmentManager fm = activity.getFragmentManager();
			upgradeDialog.setListener(null);
			upgradeDialog.show(fm, upgradeDialog.getClass().getName());			
		}
	}
	
	protected synchronized void showWarmDialog() {
		FragmentManager fragmentManager = activity.getFragmentManager();
		// A still-visible loading dialog from an earlier check is dismissed before the field is
		// replaced, because its reference would otherwise be lost.
		if (dialog != null && dialog.isVisible()) {
			dialog.dismiss();
		}
		dialog = LoadingDialog.newInstance(activity.getString(R.string.dialog_title_warm), true);
		dialog.setListener(null);
		dialog.show(fragmentManager, dialog.getClass().getName());
	}

	@Override
	public void onClick(View v) {}

	@Override
	public void onDataSuccess(PlayerInfo item) {
		LogUtil.info("UpdateView", "数据请求成功");

		updateItem = item;

		dismissDialog();

		showUpdateIfNeeded(silent);
	}

	@Override
	public void onDataFailed() {
		LogUtil.info("UpdateView", "数据请求失败");
		// In silent mode no loading dialog was shown and no error toast is wanted, so a failure
		// passes without any visible sign.
		if (!silent) {
			dismissDialog();
			ToastUtil.showToast(activity, R.string.dialog_update_net_error);
		}
	}

	@Override
	public void onNoUpdateNeeded() {
		LogUtil.info("UpdateView", "无需升级");
		dismissDialog();
		if (!silent) {
			Toast.makeText(activity, R.string.update_has_been_new_version,
					Toast.LENGTH_SHORT).show();
		}

	}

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
			LogUtil.info("UpdateView",
					"updateItem.getUpgradeType():" + updateItem.getUpgradeType());
			// 如果是强制更新
			if (updateItem.getUpgradeType() == 1) {
				// Upgrade type 1 is a forced update and ignores the delay window.
				showedDialog = true;
				LogUtil.info("UpdateView", "force update dialog will show");
			} else if (!isWithinDelayPeriod()) {
				LogUtil.debug("UpdateView", "shouldShowUpdateDialog  满足七天不显示条件");
				//否则，显示升级对话框
				showedDialog = true;
			}
		}
		return showedDialog;
	}

	/**
	 * Only silent checks honor the delay; a manual check always gets false here. A timestamp
	 * stored 3 days ago gives a delta of 259,200,000 ms, below 604,800,000, so the prompt is held
	 * back; an absent key reads 0, the delta is the whole epoch time, and the prompt shows.
	 */
	private boolean isWithinDelayPeriod() {
		long delayTime = CommonPreferences.getInstance(activity).getLong(PreferenceKey.AUTO_UPDATE_DELAY, 0L);
		long delta = System.currentTimeMillis() - delayTime;
		// 7天内不在提示 (delta is in milliseconds)
		return silent && delta < 60 * 60 * 24 * 7 * 1000L;
	}

	private void showUpdateIfNeeded(boolean silent) {
		if (!shouldShowUpdateDialog()) {
			LogUtil.debug("UpdateView", "不显示升级对话框");
		} else {
			showUpgradeDialog();
		}
	}

}
