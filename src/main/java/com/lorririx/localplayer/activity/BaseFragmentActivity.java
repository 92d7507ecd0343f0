package com.lorririx.localplayer.activity;

import android.app.FragmentManager;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorririx.localplayer.data.AppSettings;
import com.lorririx.localplayer.dialog.LoadingDialog;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.util.ToastUtil;
import com.lorririx.smart.utils.ScreenUtil;
import com.zhaopian.film.R;

/**
 * Base activity that keeps one reusable loading dialog and shares the back-press and status bar
 * padding behaviour with its subclasses.
 */
public class BaseFragmentActivity extends AppCompatActivity {
	private CommonDialog mLoadingDialog;

	private long exitTime;

	/** True once initBackButton has shown the back arrow, so only then does home go back. */
	private boolean backButton;

	protected void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = LoadingDialog.newInstance(getResources().getString(R.string.scan_loading), false);
		}

		FragmentManager fm = getFragmentManager();
		// The loading dialog reports to no listener.
		mLoadingDialog.setListener(null);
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
				ToastUtil.showToast(this, R.string.activity_base_exit_tips);
						exitTime = System.currentTimeMillis();
			} else {
				ToastUtil.cancel();
				// This flag is written before System.exit because nothing after that call runs.
				AppSettings.getInstance(this).setAppRunning(false);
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

	/**
	 * Makes the layout's R.id.toolbar the action bar and shows its back arrow; a tap on the arrow
	 * goes back like the back key.
	 */
	protected void initBackButton() {
		View toolbar = findViewById(R.id.toolbar);
		if (toolbar instanceof Toolbar) {
			setSupportActionBar((Toolbar) toolbar);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			backButton = true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (backButton && item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the string resource as the title of the action bar (the toolbar after initBackButton).
	 */
	protected void setTitleBar(int titleId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(titleId);
		} else {
			setTitle(titleId);
		}
	}

	/**
	 * Closes the screen with the same slide-out transition as the back key.
	 */
	protected void finishActivity() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Lets a finished view tree be collected: drops every background's callback and empties each
	 * ViewGroup (AdapterViews cannot remove their children).
	 */
	protected void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}

}
