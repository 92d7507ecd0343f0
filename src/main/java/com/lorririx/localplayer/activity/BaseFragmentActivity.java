package com.lorririx.localplayer.activity;

import android.app.FragmentManager;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lorririx.localplayer.dialog.LoadingDialog;
import com.lorririx.localplayer.prefs.PlayerPreferences;
import com.lorririx.smart.common.dialog.BaseDialogFragment;
import com.lorririx.smart.common.utils.ToastUtil;
import com.lorririx.smart.utils.ScreenUtil;
import com.zhaopian.film.R;

/**
 * Base activity that keeps one reusable loading dialog and shares the back-press and status bar
 * padding behaviour with its subclasses.
 */
public class BaseFragmentActivity extends AppCompatActivity {
	private BaseDialogFragment mLoadingDialog;

	private long exitTime;

	protected void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = LoadingDialog.newInstance(getResources().getString(R.string.scan_loading), false);
		}

		FragmentManager fm = getFragmentManager();
		// The loading dialog reports to no listener.
		mLoadingDialog.setOnDialogMsgListener(null);
		mLoadingDialog.show(fm, mLoadingDialog.getClass().getName());

	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			// Dropping the reference makes the next showLoadingDialog build a new instance.
			mLoadingDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (this instanceof MainActivity) {
			// A second back press within two seconds exits the app
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.show(this, R.string.activity_base_exit_tips);
						exitTime = System.currentTimeMillis();
			} else {
				ToastUtil.cancel();
				// This flag is written before System.exit because nothing after that call runs.
				PlayerPreferences.getInstance(this).setAppRunning(false);
				System.exit(0);
			}
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	protected void setImmerseLayout(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			// All four paddings are replaced, so left, right and bottom become 0.
			view.setPadding(0, statusBarHeight, 0, 0);
		}
	}

}
