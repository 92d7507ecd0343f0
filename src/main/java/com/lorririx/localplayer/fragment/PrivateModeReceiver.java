package com.lorririx.localplayer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads LocalFilmFragment's folder list when private mode is switched on or off, so the private
 * folder entry shows or goes at once (the list reads the hidden flag when it is built).
 */
public class PrivateModeReceiver extends BroadcastReceiver {
	private final LocalFilmFragment fragment;

	public PrivateModeReceiver(LocalFilmFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (fragment.getActivity() != null && fragment.getView() != null) {
			fragment.reloadData();
		}
	}
}
