package com.lorririx.localplayer.activity;

import android.os.Handler;
import android.os.Message;

import com.lorririx.smart.common.util.ToastUtil;
import com.zhaopian.film.R;

import java.lang.ref.WeakReference;

/**
 * Holds the activity weakly so queued messages don't keep it alive. Messages arriving after it is
 * collected are dropped.
 */
class BfDownloadListActivity$ViewHandler extends Handler {
    private WeakReference<BfDownloadListActivity> reference;

    public BfDownloadListActivity$ViewHandler(BfDownloadListActivity fragment) {
        reference = new WeakReference<BfDownloadListActivity>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        if (reference == null) {
            return;
        }
        BfDownloadListActivity fragment = reference.get();
        if (fragment == null) {
            return;
        }

        // These codes are HANDLER_RANK_SUCC, HANDLER_RANKING, HANDLER_DEL_FILE and HANDLER_DELING
        // of BfDownloadListActivity.
        switch (msg.what) {
            // sorting finished
            case 1:
                fragment.adapter.setItems(fragment.bfDownloadFiles);
                break;
            // sorting in progress
            case 2:
                ToastUtil.showToast(fragment, R.string.video_file_sort);
                break;
            // files deleted, arg1 holds the message to show
            case 3:
                // arg1 is used as a string resource id.
                ToastUtil.showToast(fragment, msg.arg1);
                fragment.adapter.removeSelectedItems();
                fragment.hideBottom();
                break;
            // deletion in progress
            case 4:
                ToastUtil.showToast(fragment, R.string.video_file_del);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
