package com.lorririx.localplayer.activity;

import android.os.Handler;
import android.os.Message;

import com.lorririx.smart.common.util.ToastUtil;
import com.zhaopian.film.R;

import java.lang.ref.WeakReference;

/**
 * Holds the activity weakly, so queued messages do not keep a finished activity alive; messages
 * arriving after it is gone are dropped.
 */
class ViewHandler extends Handler {
	private WeakReference<PrivateVideoFileActivity> reference;

	public ViewHandler(PrivateVideoFileActivity activity) {
		reference = new WeakReference<PrivateVideoFileActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		if (reference != null) {
			PrivateVideoFileActivity activity = reference.get();
			if (activity != null) {
				switch (msg.what) {
				case 2:
					ToastUtil.showToast(activity, R.string.video_file_sort);
					break;
				case 1:
					// Pushes the list from the latest sortList query into the adapter.
					activity.adapter.setData(activity.videoFileItems);
					break;
				case 3:
					// arg1 goes to the same int overload used with string resources.
					ToastUtil.showToast(activity, msg.arg1);
					activity.adapter.clearSelection();
					break;
				case 4:
					ToastUtil.showToast(activity, R.string.video_file_del);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	}
}
