package com.lorririx.localplayer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads LocalFilmFragment's folder list when private mode is switched on or off, so the private
 * folder entry shows or goes at once (the list reads the hidden flag when it is built).
 */
public class PrivateModeReceiver extends BroadcastReceiver {
	static final String ACTION_ON = "com.lorririx.local.privatemode.on.action";
	static final String ACTION_OFF = "com.lorririx.local.privatemode.off.action";

	private final LocalFilmFragment fragment;

	public PrivateModeReceiver(LocalFilmFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ((ACTION_ON.equals(action) || ACTION_OFF.equals(action))
				&& fragment.getActivity() != null && fragment.getView() != null) {
			fragment.reloadData();
		}
	}
}
