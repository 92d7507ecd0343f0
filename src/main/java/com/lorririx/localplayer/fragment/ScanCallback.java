package com.lorririx.localplayer.fragment;

import com.lorririx.localplayer.receiver.ScanListener;

import java.lang.ref.WeakReference;

/**
 * The home list's ScanListener: when a scan ends it stops the refresh spin and reloads the list;
 * when thumbnails are made it reloads the list. It holds the fragment weakly, and does nothing
 * once the fragment has no view.
 */
public class ScanCallback implements ScanListener {

	private final WeakReference<LocalFilmFragment> fragmentRef;

	public ScanCallback(LocalFilmFragment fragment) {
		this.fragmentRef = new WeakReference<LocalFilmFragment>(fragment);
	}

	@Override
	public void onScanComplete(boolean success) {
		LocalFilmFragment fragment = liveFragment();
		if (fragment != null) {
			fragment.stopAnimation();
			fragment.reloadData();
		}
	}

	@Override
	public void onThumbComplete() {
		LocalFilmFragment fragment = liveFragment();
		if (fragment != null) {
			fragment.reloadData();
		}
	}

	private LocalFilmFragment liveFragment() {
		LocalFilmFragment fragment = fragmentRef.get();
		return fragment != null && fragment.isAdded() && fragment.getView() != null ? fragment : null;
	}
}
