/*
 * Decode-mode picker. initView reads the stored decode type from PlayerConfig as an int, maps it
 * with DecodeType.fromOrdinal and shows it, and every click on a row or its radio button routes to
 * setDecodeTypeShow. That method checks one radio button, unchecks the other two and stores the
 * choice straight away, so there is no confirm step.
 */
package com.lorririx.localplayer.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.lorririx.localplayer.data.AppSettings;
import com.lorririx.smart.common.config.PlayerConfig;
import com.lorririx.smart.common.util.LogUtil;
import com.lorririx.smart.playsdk.decode.DecodeType;
import com.zhaopian.film.R;

public class SettingDecodeSelectedActivity extends BaseFragmentActivity implements OnClickListener {

	private final static String TAG = "SettingDecodeSelectedActivity";
	private RadioButton rbDecodeAutoButton;
	private RadioButton rbDecodeSoftButton;
	private RadioButton rbDecodeStrongButton;
	private RelativeLayout rlDecodeAuto;
	private RelativeLayout rlDecodeSoft;
	private RelativeLayout rlDecodeStrong;
	AppSettings preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_decode_activity);
		// for immerse mode
		setImmerseLayout(findViewById(R.id.toolbar));
		// 返回按钮
		initBackButton();
		setTitleBar(R.string.select_decode_type);
		initView();

	}

	/**
	 * 初始化视频解码控件
	 */
	private void initView() {

		// The value is an enum ordinal, so the order of DecodeType's constants defines what stored
		// numbers mean; reordering them would reinterpret saved settings.
		int decodeType = PlayerConfig.getInstance(this).getDecodeType();

		rlDecodeAuto = (RelativeLayout) findViewById(R.id.rl_decode_auto);
		rlDecodeStrong = (RelativeLayout) findViewById(R.id.rl_decode_strong);
		rlDecodeSoft = (RelativeLayout) findViewById(R.id.rl_decode_soft);
		rbDecodeAutoButton = (RadioButton) findViewById(R.id.rb_decode_seleceted_auto);
		rbDecodeStrongButton = (RadioButton) findViewById(R.id.rb_decode_seleceted_strong);
		rbDecodeSoftButton = (RadioButton) findViewById(R.id.rb_decode_seleceted_soft);

		// Rows and radio buttons are both wired, so a tap on either selects the same mode, as the
		// paired cases in onClick show.
		rlDecodeAuto.setOnClickListener(this);
		rlDecodeStrong.setOnClickListener(this);
		rlDecodeSoft.setOnClickListener(this);

		rbDecodeAutoButton.setOnClickListener(this);
		rbDecodeStrongButton.setOnClickListener(this);
		rbDecodeSoftButton.setOnClickListener(this);
		setDecodeTypeShow(DecodeType.fromOrdinal(decodeType));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 自动解码
		case R.id.rl_decode_auto:
		case R.id.rb_decode_seleceted_auto:
			setDecodeTypeShow(DecodeType.DECODE_AUTO);
			break;
		case R.id.rl_decode_strong:
		case R.id.rb_decode_seleceted_strong:
			setDecodeTypeShow(DecodeType.DECODE_SYS);
			break;
		case R.id.rl_decode_soft:
		case R.id.rb_decode_seleceted_soft:
			setDecodeTypeShow(DecodeType.DECODE_SOFT);
			break;

		default:
			break;
		}
	}

	private void setDecodeTypeShow(DecodeType decodeType) {
		// The three buttons are checked and unchecked by hand here. A type outside the three cases
		// leaves the buttons as they are but is still saved below.
		switch (decodeType) {
		case DECODE_AUTO:
			LogUtil.debug(TAG, "-----DECODE_AUTO----" + decodeType);
			rbDecodeAutoButton.requestFocus();
			rbDecodeAutoButton.setChecked(true);
			rbDecodeStrongButton.setChecked(false);
			rbDecodeSoftButton.setChecked(false);
			break;
		case DECODE_SYS:
			LogUtil.debug(TAG, "-----DECODE_STRONG----" + decodeType);
			rbDecodeStrongButton.setChecked(true);
			rbDecodeAutoButton.setChecked(false);
			rbDecodeSoftButton.setChecked(false);
			break;
		case DECODE_SOFT:
			LogUtil.debug(TAG, "-----DECODE_SOFT----" + decodeType);
			rbDecodeSoftButton.setChecked(true);
			rbDecodeStrongButton.setChecked(false);
			rbDecodeAutoButton.setChecked(false);
			break;

		}
		// Saving happens on every call, including the one from initView, which writes back the
		// value just read. Example: tapping the soft row stores DECODE_SOFT.ordinal(), and the
		// next initView turns that number back into DECODE_SOFT.
		PlayerConfig.getInstance(this.getApplicationContext()).setDecodeType(decodeType.ordinal());
	}

}
