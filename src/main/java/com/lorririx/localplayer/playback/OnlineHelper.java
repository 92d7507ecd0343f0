package com.lorririx.localplayer.playback;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorririx.localplayer.dialog.OnlineInputDialog;
import com.lorririx.localplayer.dialog.ThreeGDialog;
import com.lorririx.smart.common.data.prefs.CommonPreferences;
import com.lorririx.smart.common.storage.prefs.PreferenceKey;
import com.lorririx.smart.common.util.NetworkUtil;

/**
 * Online play: asking for an address, and playing one.
 */
public final class OnlineHelper {

	private OnlineHelper() {
	}

	/**
	 * Shows the address dialog; it fills itself from the clipboard and plays through
	 * {@link #openOnline(Activity, String)}.
	 */
	public static void openOnline(Activity activity) {
		OnlineInputDialog.newInstance(null).show(activity.getFragmentManager(), OnlineInputDialog.class.getName());
	}

	/**
	 * Plays an address. On a mobile network, until the user allowed that once (ThreeGDialog's OK
	 * saves IS_ALLOW_3G_PLAY and plays), the warning comes first.
	 */
	public static void openOnline(Activity activity, String url) {
		if (activity == null || TextUtils.isEmpty(url)) {
			return;
		}
		boolean allowMobile = CommonPreferences.getInstance(activity).getBoolean(PreferenceKey.IS_ALLOW_3G_PLAY, false);
		if (NetworkUtil.isMobileNetwork(activity) && !allowMobile) {
			Bundle args = new Bundle();
			args.putString("key_player_url", url);
			ThreeGDialog.newInstance(args).show(activity.getFragmentManager(), ThreeGDialog.class.getName());
		} else {
			PlayerUtil.startPlayerByUrl(activity, url);
		}
	}
}
