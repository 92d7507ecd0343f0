/*
 * Settings hub screen. onCreate fixes the orientation from the stored adaptive-screen flag, builds
 * the layout and wires the rows and toggles to this activity, and onResume re-syncs the adaptive
 * toggle from AppSettings. Row clicks open the sub-screens for decoding, scanning, rotation,
 * private mode and about. Toggle changes go straight to AppSettings or PlaySettings with no save
 * step. Switching history off also shows a hint dialog whose result comes back through
 * DelCallbackListener.
 */
package com.lorririx.localplayer.activity;

import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.lorririx.localplayer.data.AppSettings;
import com.lorririx.localplayer.dialog.HideHistoryFolderHintDialog;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.dialog.DelCallbackListener;
import com.lorririx.smart.common.util.ActivityLauncher;
import com.lorririx.smart.playsdk.settings.PlaySettings;
import com.lorririx.smart.scan.db.MediaDao;
import com.zhaopian.film.R;

public class SelectedSettingActivity extends BaseFragmentActivity implements OnClickListener,
		OnCheckedChangeListener,DelCallbackListener {

	private static final String TAG = "SelectedSettingActivity";

	private AppSettings preferences;
	private ToggleButton adaptiveScreen;

	private int padding;

	private CommonDialog dialog;

	private MediaDao dbService;

	@Override
	public void onDialogMsg(int id, String result, int position) {

	}

	private void registerReceiver() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = AppSettings.getInstance(this);
		// Orientation is fixed once, when the screen is created, from the stored adaptive-screen
		// flag. Flipping the toggle saves the flag through onCheckedChanged, but the new value only
		// takes effect on screens opened afterwards.
		if (AppSettings.getInstance(this).isAutoRotate()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_config);
		// for immerse mode
		setImmerseLayout(findViewById(R.id.toolbar));
		// 返回按钮
		initBackButton();
		setTitleBar(R.string.setting_title);

		registerReceiver();

		// Read before initialize(), which uses it as the adaptive toggle's left and right padding;
		// moving this line after that call would pad with 0.
		padding = (int) this.getResources().getDimension(R.dimen.bottom_tab_font_size);

		initialize();
		dbService = MediaDao.getInstance(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is always consumed here and handed to finishActivity from the base class, so
			// super never sees it; other keys get the default handling.
			finishActivity();
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * 控件的初始化
	 */
	private void initialize() {
		RelativeLayout decodeLayout = (RelativeLayout) findViewById(R.id.config_decode_lay);

		RelativeLayout scanVideoLayout = (RelativeLayout) findViewById(R.id.config_scan_video_layout);

		RelativeLayout aboutLayout = (RelativeLayout) findViewById(R.id.config_about);

		adaptiveScreen = (ToggleButton) findViewById(R.id.tb_adaptive_screen);

		// 开关按钮控件
		ToggleButton gestureAction = (ToggleButton) findViewById(R.id.tb_gesture_action);

		ToggleButton historyAction = (ToggleButton) findViewById(R.id.tb_history_action);

		boolean isOpenGestureAction = PlaySettings.getInstance(SelectedSettingActivity.this).isGestureEnabled();
		boolean isOpenHistoryAction = PlaySettings.getInstance(SelectedSettingActivity.this).isHistoryEnabled();

		// The stored states are applied before the listeners are attached below, so opening the
		// screen does not run onCheckedChanged; otherwise a stored history-off value would write
		// itself back and pop the hint dialog on every launch.
		gestureAction.setChecked(isOpenGestureAction);
		historyAction.setChecked(isOpenHistoryAction);

		RelativeLayout rlLockOrientationSetting = (RelativeLayout) findViewById(R.id.config_video_rotation_layout);
		RelativeLayout rlPrivateModeSetting = (RelativeLayout) findViewById(R.id.config_private_mode_layout);

		decodeLayout.setOnClickListener(this);
		scanVideoLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		rlLockOrientationSetting.setOnClickListener(this);
		rlPrivateModeSetting.setOnClickListener(this);
		adaptiveScreen.setOnCheckedChangeListener(this);
		gestureAction.setOnCheckedChangeListener(this);
		historyAction.setOnCheckedChangeListener(this);

		adaptiveScreen.setPadding(padding, 0, padding, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the adaptive toggle shows changes made while the
		// screen was hidden.
		initData();
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
		// 自适应屏幕的初始化
		adaptiveScreen.setChecked(preferences.isAutoRotate());
		// Gravity comes from the separate right-aligned setting. The listener is already attached
		// when the toggle is set above, so if that changes its state, onCheckedChanged fires and
		// only stores the same value back.
		if (preferences.isRightAligned()) {
			adaptiveScreen.setGravity(Gravity.RIGHT);
		} else {
			adaptiveScreen.setGravity(Gravity.LEFT);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.config_scan_video_layout:
			// 添加文件
			Bundle bundle = new Bundle();
			// Only the scan screen gets extras, the "filetype" key set to "v"; the other rows
			// launch with no bundle.
			bundle.putString("filetype", "v");
			ActivityLauncher.launch(SelectedSettingActivity.this, ScanConfigActivity.class, bundle, false);
			break;
		// 视频解码
		case R.id.config_decode_lay:
			// 跳转到视频解码选择界面
			ActivityLauncher.launch(this, SettingDecodeSelectedActivity.class, null, false);
			break;
		case R.id.config_private_mode_layout:
			// 进入隐私模式设置界面
			ActivityLauncher.launch(this, PrivateModeConfigActivity.class, null, false);
			break;
		case R.id.config_video_rotation_layout:
			// 跳转到视频旋转选择界面
			ActivityLauncher.launch(this, SettingFrameRotateSelectedActivity.class, null, false);
			break;
		case R.id.config_about:
			ActivityLauncher.launch(this, AboutActivity.class, null, false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The changed flag is cleared each time this screen stops, whether or not anything was
		// toggled.
		preferences.setSettingsChanged(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true with no items added to the menu.
		return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.tb_adaptive_screen:
			// Each toggle writes through at once; there is no cancel, so the value is stored as
			// soon as the switch flips.
			preferences.setAutoRotate(isChecked);
			break;
		case R.id.tb_gesture_action:
			PlaySettings.getInstance(SelectedSettingActivity.this).setGestureEnabled(isChecked);
			break;
		case R.id.tb_history_action:
			PlaySettings.getInstance(SelectedSettingActivity.this).setHistoryEnabled(isChecked);
			// Only switching history off shows the hint; switching it on just stores the flag.
			if (!isChecked) {
				dialog = HideHistoryFolderHintDialog.newInstance();
				showDialog(HideHistoryFolderHintDialog.class);
			}
			break;
		default:
			break;
		}
	}

	private void showDialog(Class dialogname) {

		// Does nothing while dialog is null. The class name serves as the fragment tag, and
		// setListener routes the dialog's result to onDialogMsg.
		if (dialog != null) {
			FragmentManager fm = getFragmentManager();
			if (dialog.isVisible()) {
				dialog.dismiss();
			}
			dialog.setListener(this);
			dialog.show(fm, dialogname.getName());
		}
	}

}
