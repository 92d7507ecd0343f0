package com.lorririx.localplayer.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.lorririx.smart.common.util.LogUtil;
import com.lorririx.smart.common.util.NetworkUtil;
import com.zhaopian.film.R;

import org.json.JSONException;

import java.io.IOException;

/**
 * Fetches the update info (server_base_url + "update") and compares its versionCode with the
 * installed one: newer gives onDataSuccess, the same or older onNoUpdateNeeded, no network or a
 * failed or unreadable answer onDataFailed. A silent check (the one at launch) drops its answer when
 * the screen is already closing.
 */
public class VersionCheckTask extends AsyncTask<String, Void, PlayerInfo> {

	private static final String TAG = "VersionCheckTask";

	private final Activity activity;
	private final UpdateCallback callback;
	private final boolean silent;
	private final String updateUrl;
	private final int installedVersion;
	private boolean offline;

	public VersionCheckTask(Activity activity, UpdateCallback callback, boolean silent) {
		this.activity = activity;
		this.callback = callback;
		this.silent = silent;
		this.updateUrl = activity.getString(R.string.server_base_url) + "update";
		this.installedVersion = installedVersionCode(activity);
	}

	@Override
	protected void onPreExecute() {
		offline = !NetworkUtil.isConnected(activity);
	}

	@Override
	protected PlayerInfo doInBackground(String... params) {
		if (offline) {
			return null;
		}
		try {
			return PlayerInfo.fromJson(NetworkUtil.httpGet(updateUrl));
		} catch (IOException e) {
			LogUtil.info(TAG, "update check failed: " + e);
		} catch (JSONException e) {
			LogUtil.info(TAG, "update info unreadable: " + e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(PlayerInfo info) {
		if (silent && activity.isFinishing()) {
			return;
		}
		if (info == null) {
			callback.onDataFailed();
		} else if (info.getVersionCode() > installedVersion) {
			callback.onDataSuccess(info);
		} else {
			callback.onNoUpdateNeeded();
		}
	}

	private static int installedVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
