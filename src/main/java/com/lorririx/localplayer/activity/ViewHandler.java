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
    	
    	if(reference != null) {
    		FilmListActivity activity = reference.get();
    		if(activity != null) {
    			// These cases mirror the HANDLER_* constants, where 1 hands the latest query
    			// result to the adapter.
    			switch (msg.what) {
				case 1:
					 activity.adapter.setData(activity.videoFileItems);
					break;
				case 2:
					ToastUtil.showToast(
		                     activity, R.string.video_file_sort);
					break;
				case 3:
					activity.delFileHandler(msg);
					break;
				case 4:
					ToastUtil.showToast(
	                        activity, R.string.video_file_del);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
    			
    		}
    		
    	}
		if (privateReference != null) {
			PrivateVideoFileActivity activity = privateReference.get();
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
					activity.adapter.removeSelected();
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
