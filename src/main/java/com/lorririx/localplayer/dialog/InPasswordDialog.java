/*
 * Gates entry to PrivateVideoFileActivity behind the stored password. The typed text is hashed and
 * compared with the hash in AppSettings; on a match the dialog closes and the activity is
 * launched. A forget-password link, made visible once a guard question exists, opens
 * ForgetPasswordDialog on the same fragment manager. The static sShowing flag, kept by show,
 * onResume, dismiss and onPause, makes newInstance return null while a copy is up.
 */
package com.lorririx.localplayer.dialog;

import android.app.FragmentManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorririx.localplayer.activity.PrivateVideoFileActivity;
import com.lorririx.localplayer.data.AppSettings;
import com.lorririx.localplayer.playback.PasswordHasher;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.util.ActivityLauncher;
import com.lorririx.smart.common.util.ToastUtil;
import com.zhaopian.film.R;

public class InPasswordDialog extends CommonDialog implements View.OnClickListener {

	private EditText passwordEditText;
	private CheckBox rememberCheckBox;
	private TextView cancelButton;
	private TextView okButton;
	private TextView forgetPasswordText;
	private Animation shakeAnimation;

	/**
	 * Holds the dialog opened from the forget link, so showDialog can show it.
	 */
	private CommonDialog nextDialog;

	/**
	 * Static, so it is shared by all instances. show and onResume set it; dismiss and onPause
	 * clear it, so newInstance can refuse a second copy.
	 */
	private static boolean sShowing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.dialog_private_in_password, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}

	private void bindViews(View view) {
		// Read once when the view is built. Only when it is true is the forget link made visible;
		// otherwise the link keeps the visibility the layout gives it.
		boolean questionSetted = AppSettings.getInstance(getActivity()).hasGuardQuestion();
		shakeAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.shake);
		passwordEditText = (EditText) view.findViewById(R.id.et_input);
		rememberCheckBox = (CheckBox) view.findViewById(R.id.cb_remember);
		cancelButton = (TextView) view.findViewById(R.id.tv_btn_cancel);
		okButton = (TextView) view.findViewById(R.id.tv_btn_ok);
		forgetPasswordText = (TextView) view
				.findViewById(R.id.tv_forget_password);
		
		showSoftInput(passwordEditText);
		// Underlines the link by setting the Paint's flags, which replaces any flags it held.
		forgetPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPasswordText.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		//如果密码没被保护不显示破解密码选项。
		if (questionSetted) {
			forgetPasswordText.setVisibility(View.VISIBLE);
		}
		rememberCheckBox.setOnClickListener(this);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		sShowing = true;
		super.show(manager, tag);
	}

	@Override
	public void dismiss() {
		sShowing = false;
		super.dismiss();
	}
	@Override
	public void onPause() {
		sShowing = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set after super.onResume, so a dialog returning from pause counts as showing again.
		sShowing = true;
	}

	public static CommonDialog newInstance() {
		if (sShowing) {
			return null;
		} else {
			return new InPasswordDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_ok:
			if (checkPassword()) {
				// Remembering lives only in the static AppSettings.passwordVerified field. It is
				// set only when the box is ticked at the moment of a correct entry.
				if (rememberCheckBox.isChecked()) {
					AppSettings.passwordVerified = true;
				}
				// 不弹出dialog，直接跳转到私密Activity里面。
				ActivityLauncher.launch(getActivity(),
						PrivateVideoFileActivity.class, null, false);
			}
			break;
		case R.id.tv_btn_cancel:
			dismiss();
			break;
		case R.id.tv_forget_password:
			showForgetPasswordDialog();
			break;
		}
	}

	private boolean checkPassword() {
		boolean result = false;
		String inputPassword = passwordEditText.getText().toString();
		
		if (inputPassword.equals("")) {
			passwordEditText.startAnimation(shakeAnimation);
		} else {
			// Only hashes are compared, and the typed text itself is not kept. Example: typing
			// "1234" passes only if PasswordHasher.hash("1234") equals the stored value.
			String password = AppSettings.getInstance(getActivity())
					.getPassword();
			String inputHash = PasswordHasher.hash(inputPassword);
			if (!inputHash.equals(password)) {
				passwordEditText.startAnimation(shakeAnimation);
				ToastUtil.showToast(getActivity(),
						R.string.private_dialog_error_wrong_password);
			} else {
				// 验证通过后dialog可以销毁了。
				dismiss();
				result = true;
			}
		}
		return result;
	}

	private void showForgetPasswordDialog() {
		nextDialog = ForgetPasswordDialog.newInstance();
		showDialog(ForgetPasswordDialog.class);
	}

	private void showDialog(Class dialogClass) {
		// Closes a visible copy first, then shows it tagged with the class name; a null instance
		// is skipped.
		if (nextDialog != null) {
			FragmentManager fManager = getFragmentManager();
			if (nextDialog.isVisible()) {
				nextDialog.dismiss();
			}
			nextDialog.show(fManager, dialogClass.getName());
		}
	}

}
