package com.lorririx.localplayer.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorririx.smart.common.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * Brings a delete result of LocalFilmFragment onto the main thread. Message what=1 carries in arg1
 * the string resource id to show; the bottom bar closes and the folder list is reloaded. The
 * fragment is held weakly; a message for a fragment that is gone or detached is dropped.
 */
class DeleteHandler extends Handler {
	private final WeakReference<LocalFilmFragment> reference;

	DeleteHandler(LocalFilmFragment fragment) {
		super(Looper.getMainLooper());
		reference = new WeakReference<LocalFilmFragment>(fragment);
	}

	@Override
	public void handleMessage(Message msg) {
		LocalFilmFragment fragment = reference.get();
		if (fragment == null || msg.what != 1) {
			return;
		}
		Activity activity = fragment.getActivity();
		if (activity == null || fragment.getView() == null) {
			return;
		}
		ToastUtil.showToast(activity, msg.arg1);
		fragment.hideBottomBar();
		fragment.reloadData();
	}
}
