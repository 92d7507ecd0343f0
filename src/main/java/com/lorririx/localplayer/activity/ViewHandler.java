package com.lorririx.localplayer.activity;

import android.os.Handler;
import android.os.Message;

import com.lorririx.smart.common.utils.ToastUtil;
import com.zhaopian.film.R;

import java.lang.ref.WeakReference;

/**
 * Runs on the thread that created it in onCreate. A weak reference lets a finished activity be
 * collected, and messages arriving after that are dropped.
 */
class ViewHandler extends Handler{

	private WeakReference<FilmListActivity> reference;
	
	public ViewHandler(FilmListActivity activity) {
		reference = new WeakReference<FilmListActivity>(activity); 	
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
    }	
}
