/*
 * Frame-rotation picker with four options, stored in PlayerConfig as the plain ints 0 to 3 held in
 * the FRAME_ROTATE_* constants. initView loads the stored value and shows it through one of two
 * methods, chosen by API level. Clicks on a row or its radio button call setFrameRotateType, which
 * checks that option's button, unchecks the rest and stores the value at once. On API level 8 and
 * below the horizontal row is hidden, and only the liberty and close values are shown at load.
 */
package com.lorririx.localplayer.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.lorririx.localplayer.data.AppSettings;
import com.lorririx.smart.common.config.PlayerConfig;
import com.lorririx.smart.common.util.LogUtil;
import com.zhaopian.film.R;

/**
 * 设置界面画面旋转
 */
public class SettingFrameRotateSelectedActivity extends BaseFragmentActivity implements OnClickListener {

	private RadioButton rbFrameRotateVideoSizeButton;
	private RadioButton rbFrameRotateLibertyButton;
	private RadioButton rbFrameRotateHorizontalButton;
	private RadioButton rbFrameRotateCloseButton;
	private RelativeLayout rlFrameRotateVideoSize;
	private RelativeLayout rlFrameRotateLiberty;
	private RelativeLayout rlFrameRotateHorizontal;
	private RelativeLayout rlFrameRotateClose;

	private final static String TAG = "SettingFrameRotateSelectedActivity";
	AppSettings preferences;
	/**
	 * These numbers are what PlayerConfig stores; changing one would make previously saved
	 * settings select a different option.
	 */
	private final int FRAME_ROTATE_VIDEO_SIZE = 0;
	private final int FRAME_ROTATE_LIBERTY = 1;
	private final int FRAME_ROTATE_HORIZONTAL = 2;
	private final int FRAME_ROTATE_CLOSE = 3;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_frame_rotate_activity);

		// for immerse mode
		setImmerseLayout(findViewById(R.id.toolbar));
		// 返回按钮
		initBackButton();
		setTitleBar(R.string.select_frame_rotate_type);
		initView();
	}

	/**
	 * 初始化画面旋转控件
	 */
	private void initView() {
		// Passed to whichever display method the API check below picks.
		int frameRotateType = PlayerConfig.getInstance(this).getFrameRotateType();
		
		rlFrameRotateLiberty = (RelativeLayout) findViewById(R.id.rl_frame_rotate_liberty);
		rlFrameRotateHorizontal = (RelativeLayout) findViewById(R.id.rl_frame_rotate_horizontal);
		rlFrameRotateClose = (RelativeLayout) findViewById(R.id.rl_frame_rotate_close);
		rlFrameRotateVideoSize = (RelativeLayout) findViewById(R.id.rl_frame_rotate_video_size);
		rbFrameRotateLibertyButton = (RadioButton) findViewById(R.id.rb_frame_rotate_seleceted_liberty);
		rbFrameRotateHorizontalButton = (RadioButton) findViewById(R.id.rb_frame_rotate_seleceted_horizontal);
		rbFrameRotateCloseButton = (RadioButton) findViewById(R.id.rb_frame_rotate_seleceted_close);
		rbFrameRotateVideoSizeButton = (RadioButton) findViewById(R.id.rb_frame_rotate_seleceted_video_size);

		rlFrameRotateVideoSize.setOnClickListener(this);
		rlFrameRotateLiberty.setOnClickListener(this);
		rlFrameRotateHorizontal.setOnClickListener(this);
		rlFrameRotateClose.setOnClickListener(this);
		rbFrameRotateVideoSizeButton.setOnClickListener(this);
		rbFrameRotateLibertyButton.setOnClickListener(this);
		rbFrameRotateHorizontalButton.setOnClickListener(this);
		rbFrameRotateCloseButton.setOnClickListener(this);
		// SDK_INT above 8 means API level 9 or later. Only the display at load depends on the
		// level: onClick always calls setFrameRotateType, so on older devices a tap still goes
		// through the four-way method.
		if (android.os.Build.VERSION.SDK_INT > 8) {
			rlFrameRotateHorizontal.setVisibility(View.VISIBLE);
			// Here the stored value is both displayed and saved again.
			this.setFrameRotateType(frameRotateType);
		} else {
			rlFrameRotateHorizontal.setVisibility(View.GONE);
			this.setFrameRotateTypeApi(frameRotateType);
		}
		
	}

	/**
	 * Load-time display for API level 8 and below. It handles only the liberty and close values;
	 * for 0 or 2 no button is changed and nothing is written back.
	 */
	private void setFrameRotateTypeApi(int frameRotateType) {

		switch (frameRotateType) {
		case FRAME_ROTATE_LIBERTY:
			LogUtil.debug(TAG, "-----FRAME_ROTATE_LIBERTY----" + frameRotateType);
			rbFrameRotateLibertyButton.requestFocus();
			rbFrameRotateLibertyButton.setChecked(true);
			rbFrameRotateHorizontalButton.setChecked(false);
			rbFrameRotateCloseButton.setChecked(false);
			PlayerConfig.getInstance(this.getApplicationContext()).setFrameRotateType(FRAME_ROTATE_LIBERTY);

			break;
		case FRAME_ROTATE_CLOSE:
			LogUtil.debug(TAG, "-----FRAME_ROTATE_CLOSE----" + frameRotateType);
			rbFrameRotateCloseButton.setChecked(true);
			rbFrameRotateHorizontalButton.setChecked(false);
			rbFrameRotateLibertyButton.setChecked(false);
			PlayerConfig.getInstance(this.getApplicationContext()).setFrameRotateType(FRAME_ROTATE_CLOSE);

			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Each row shares its case with its radio button, so tapping either selects the same
		// value.
		switch (v.getId()) {
		//视频画面跟随比例
		case R.id.rl_frame_rotate_video_size:
		case R.id.rb_frame_rotate_seleceted_video_size:
			this.setFrameRotateType(FRAME_ROTATE_VIDEO_SIZE);
			break;
		//画面旋转
		case R.id.rl_frame_rotate_liberty:
		case R.id.rb_frame_rotate_seleceted_liberty:
			this.setFrameRotateType(FRAME_ROTATE_LIBERTY);
			break;
			//随重力变化
		case R.id.rl_frame_rotate_horizontal:
		case R.id.rb_frame_rotate_seleceted_horizontal:
			this.setFrameRotateType(FRAME_ROTATE_HORIZONTAL);
			break;
			//关闭屏幕随重力变化
		case R.id.rl_frame_rotate_close:
		case R.id.rb_frame_rotate_seleceted_close:
			this.setFrameRotateType(FRAME_ROTATE_CLOSE);
			break;
			
		default:
			break;
		}
	}

	private void setFrameRotateType(int frameRotateType) {
		
		// Each case checks one button, unchecks the other three and saves the same constant.
		// Example: a stored 2 on API level 9 or later checks the horizontal button, clears the
		// rest and writes 2 back. Only the video-size and liberty cases request focus. A value
		// outside 0 to 3 matches no case, so the buttons stay as they are and nothing is saved.
		switch (frameRotateType) {
		case FRAME_ROTATE_VIDEO_SIZE:
			LogUtil.debug(TAG, "-----FRAME_ROTATE_VIDEO_SIZE----" + frameRotateType);
			rbFrameRotateVideoSizeButton.requestFocus();
			rbFrameRotateVideoSizeButton.setChecked(true);
			rbFrameRotateLibertyButton.setChecked(false);
			rbFrameRotateHorizontalButton.setChecked(false);
			rbFrameRotateCloseButton.setChecked(false);
			PlayerConfig.getInstance(this.getApplicationContext()).setFrameRotateType(FRAME_ROTATE_VIDEO_SIZE);

			break;
		case FRAME_ROTATE_LIBERTY:
			LogUtil.debug(TAG, "-----FRAME_ROTATE_LIBERTY----" + frameRotateType);
			rbFrameRotateLibertyButton.requestFocus();
			rbFrameRotateLibertyButton.setChecked(true);
			rbFrameRotateVideoSizeButton.setChecked(false);
			rbFrameRotateHorizontalButton.setChecked(false);
			rbFrameRotateCloseButton.setChecked(false);
			PlayerConfig.getInstance(this.getApplicationContext()).setFrameRotateType(FRAME_ROTATE_LIBERTY);

			break;
		case FRAME_ROTATE_HORIZONTAL:
			LogUtil.debug(TAG, "-----FRAME_ROTATE_HORIZONTAL----" + frameRotateType);
			rbFrameRotateHorizontalButton.setChecked(true);
			rbFrameRotateVideoSizeButton.setChecked(false);
			rbFrameRotateLibertyButton.setChecked(false);
			rbFrameRotateCloseButton.setChecked(false);
			PlayerConfig.getInstance(this.getApplicationContext()).setFrameRotateType(FRAME_ROTATE_HORIZONTAL);

			break;
		case FRAME_ROTATE_CLOSE:
			LogUtil.debug(TAG, "-----FRAME_ROTATE_CLOSE----" + frameRotateType);
			rbFrameRotateCloseButton.setChecked(true);
			rbFrameRotateVideoSizeButton.setChecked(false);
			rbFrameRotateHorizontalButton.setChecked(false);
			rbFrameRotateLibertyButton.setChecked(false);
			PlayerConfig.getInstance(this.getApplicationContext()).setFrameRotateType(FRAME_ROTATE_CLOSE);
			
			break;
		}
		
	}
}
