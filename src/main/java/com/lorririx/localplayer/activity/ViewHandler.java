/*
 * Carries out the list activities' UI updates on the handler's thread, choosing the action by
 * message code. Each instance holds only the reference set by its constructor, so only one branch
 * of handleMessage ever acts. Sort results copy the activity's latest query into its adapter.
 * Delete results go to delFileHandler for FilmListActivity, and are applied directly for
 * PrivateVideoFileActivity.
 */
package com.lorririx.localplayer.activity;

import android.os.Handler;
import android.os.Message;

import com.lorririx.smart.common.util.ToastUtil;
import com.zhaopian.film.R;

import java.lang.ref.WeakReference;

/**
 * Runs on the thread that created it in onCreate. A weak reference lets a finished activity be
 * collected, and messages arriving after that are dropped. One class serves FilmListActivity and
 * PrivateVideoFileActivity: each constructor fills the reference of its own activity.
 */
class ViewHandler extends Handler{

	private WeakReference<FilmListActivity> reference;
	private WeakReference<PrivateVideoFileActivity> privateReference;
	
	public ViewHandler(FilmListActivity activity) {
		reference = new WeakReference<FilmListActivity>(activity); 	
	}

	public ViewHandler(PrivateVideoFileActivity activity) {
		privateReference = new WeakReference<PrivateVideoFileActivity>(activity);
	}
	
    @Override
    public void handleMessage(Message msg) {
    	
    	// Codes are compared with FilmListActivity's own constants. super.handleMessage runs only
    	// when the activity is still alive.
    	if(reference != null) {
    		FilmListActivity activity = reference.get();
    		if(activity != null) {
    			switch (msg.what) {
				case FilmListActivity.HANDLER_RANK_SUCC:
					 activity.adapter.setData(activity.videoFileItems);
					break;
				case FilmListActivity.HANDLER_RANKING:
					ToastUtil.showToast(
		                     activity, R.string.video_file_sort);
					break;
				case FilmListActivity.HANDLER_DEL_FILE:
					activity.delFileHandler(msg);
					break;
				case FilmListActivity.HANDLER_DELING:
					ToastUtil.showToast(
	                        activity, R.string.video_file_del);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
    			
    		}
    		
    	}
		// In the private list, a delete result always shows its message and removes the selected
		// items, with no permission check.
		if (privateReference != null) {
			PrivateVideoFileActivity activity = privateReference.get();
			if (activity != null) {
				switch (msg.what) {
				case PrivateVideoFileActivity.HANDLER_RANKING:
					ToastUtil.showToast(activity, R.string.video_file_sort);
					break;
				case PrivateVideoFileActivity.HANDLER_RANK_SUCC:
					activity.adapter.setData(activity.videoFileItems);
					break;
				case PrivateVideoFileActivity.HANDLER_DEL_FILE:
					ToastUtil.showToast(activity, msg.arg1);
					activity.adapter.removeSelected();
					break;
				case PrivateVideoFileActivity.HANDLER_DELING:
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
