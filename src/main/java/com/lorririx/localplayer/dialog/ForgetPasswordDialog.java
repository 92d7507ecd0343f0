/*
 * Resets the password from a recovery answer. It shows the stored guard question, then on ok
 * checks the typed answer's hash against the stored one. If that matches and the two new entries
 * agree, it stores the new password's hash and closes. Cancel just closes; every other failure
 * keeps the dialog open with a shake or a toast.
 */
package com.lorririx.localplayer.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.lorririx.localplayer.data.AppSettings;
import com.lorririx.localplayer.playback.PasswordHasher;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.util.ToastUtil;
import com.zhaopian.film.R;

public class ForgetPasswordDialog extends CommonDialog implements
		View.OnClickListener {

	private EditText newPasswordEditText;
	private EditText secondPasswordEditText;
	private EditText guardAnswerEditText;
	private TextView cancelButton;
	private TextView okButton;
	private TextView guardContentText;
	private Animation shakeAnimation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_private_forget_password,
				container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}

	public static CommonDialog newInstance() {
		return new ForgetPasswordDialog();
	}

	private void bindViews(View view) {
		shakeAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.shake);
		newPasswordEditText = (EditText) view
				.findViewById(R.id.et_forget_input_new_password);
		secondPasswordEditText = (EditText) view
				.findViewById(R.id.et_forget_input_second_password);
		guardAnswerEditText = (EditText) view
				.findViewById(R.id.et_forget_input_guard_answer);
		cancelButton = (TextView) view.findViewById(R.id.tv_btn_cancel);
		guardContentText = (TextView) view.findViewById(R.id.tv_guard_content);
		okButton = (TextView) view.findViewById(R.id.tv_btn_ok);
		
		// The keyboard opens on the answer field, the first field resetPassword checks.
		showSoftInput(guardAnswerEditText);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		// An index of -1 means no question is stored, so the layout's own text stays. The index
		// picks from the same string array the setup dialog's spinner uses, and any failure while
		// reading it also leaves the layout's text.
		int questionIndex = AppSettings.getInstance(getActivity()).getGuardQuestionIndex();
		if(questionIndex != -1){
			try{
				String questionString = getResources().getStringArray(R.array.password_question_text)[questionIndex];
				guardContentText.setText(questionString);
			}catch(Exception e){
				
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_cancel:
			dismiss();
			break;
		case R.id.tv_btn_ok:
			resetPassword();
			break;
		}
	}
	/**
	 * Returns true only when the new password was stored, and the dialog has dismissed itself in
	 * that case.
	 */
	private boolean resetPassword(){
		boolean result = false;
		String verifyAnswer = guardAnswerEditText.getText().toString();
		String passwordNew = newPasswordEditText.getText().toString();
		String passwordRepeat = secondPasswordEditText.getText().toString();
		
		// Empty fields are checked first, in the order answer, new, repeat, and only the first
		// empty one shakes.
		if(verifyAnswer.length() == 0 || verifyAnswer.equals("")){
			guardAnswerEditText.startAnimation(shakeAnimation);
		}else if(passwordNew.equals("")){
			newPasswordEditText.startAnimation(shakeAnimation);
		}else if(passwordRepeat.equals("")){
			secondPasswordEditText.startAnimation(shakeAnimation);
		}else{
			// The answer is checked before the new entries are compared, so a wrong answer only
			// toasts even when the entries differ. Example: a correct answer with "abc" and "abd"
			// shakes the repeat field; with "abc" twice, the hash of "abc" replaces the stored
			// password.
			if(!AppSettings.getInstance(getActivity()).getGuardAnswer().equals(PasswordHasher.hash(verifyAnswer))){
				ToastUtil.showToast(getActivity(),
						R.string.private_dialog_error_wrong_answer);
			}else{
				if(!passwordNew.equals(passwordRepeat)){
					secondPasswordEditText.startAnimation(shakeAnimation);
					ToastUtil.showToast(getActivity(),R.string.private_dialog_error_not_match);
				}else{
					AppSettings.getInstance(getActivity()).setPassword(PasswordHasher.hash(passwordNew));
					ToastUtil.showToast(getActivity(), R.string.private_dialog_success_set_password);
					dismiss();
					result = true;
				}
			}
		}
		return result;
	}
	
}
