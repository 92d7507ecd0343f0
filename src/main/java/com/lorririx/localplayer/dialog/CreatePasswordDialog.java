/*
 * Runs a two-step setup in one dialog. First the user types a new password twice, and its hash is
 * stored in AppSettings. Then the dialog swaps to a second layout, where a question is picked from
 * a spinner and an answer typed; the answer's hash is stored with the question's position. All
 * buttons route through onClick, which moves between the steps and reports code 3 to the inherited
 * callback once the second step is saved or skipped. A static flag read by newInstance stops a
 * second copy from being created while one is up.
 */
package com.lorririx.localplayer.dialog;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorririx.localplayer.data.AppSettings;
import com.lorririx.localplayer.playback.PasswordHasher;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.util.ToastUtil;
import com.zhaopian.film.R;

public class CreatePasswordDialog extends CommonDialog implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	private EditText newPasswordEditText;
	private EditText secondPasswordEditText;
	private TextView cancelButton;
	private TextView okButton;
	private Animation shakeAnimation;
	private LinearLayout createPasswordLayout;
	private LinearLayout passwordGuardLayout;
	private TextView skipButton;
	private TextView guardOkButton;
	private EditText guardQuestionEditText;
	private ArrayAdapter questionAdapter;
	private Spinner questionSpinner;
	private TextView titleText;
	private View rootView;

	/**
	 * Shared by every instance: show sets it, and dismiss and onPause clear it. While it is true,
	 * newInstance returns null, so callers must check for null.
	 */
	private static boolean sShowing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Not cancelable, so back and outside touches leave it open. The cancel button first makes
		// it cancelable, then dismisses.
		setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_private_create_password,
				container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		rootView = view;
	}

	public static CommonDialog newInstance() {
		if (sShowing) {
			return null;
		} else {
			return new CreatePasswordDialog();
		}
	}

	private void bindViews(View view) {
		shakeAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.shake);
		createPasswordLayout = (LinearLayout) view
				.findViewById(R.id.layout_create_password);
		passwordGuardLayout = (LinearLayout) view
				.findViewById(R.id.layout_password_guard);
		newPasswordEditText = (EditText) view
				.findViewById(R.id.et_input_new_password);
		secondPasswordEditText = (EditText) view
				.findViewById(R.id.et_input_second_password);
		cancelButton = (TextView) view.findViewById(R.id.tv_btn_cancel);
		questionSpinner = (Spinner) view
				.findViewById(R.id.private_password_set_question_spinner);
		guardQuestionEditText = (EditText) view
				.findViewById(R.id.et_input_guard_question);
		skipButton = (TextView) view.findViewById(R.id.tv_btn_skip);
		guardOkButton = (TextView) view.findViewById(R.id.tv_btn_guard_ok);
		titleText = (TextView) view.findViewById(R.id.tv_title);
		okButton = (TextView) view.findViewById(R.id.tv_btn_ok);
		
		showSoftInput(newPasswordEditText);
		
		// Questions come from this string array, and saveGuardQuestion stores a position in it.
		questionAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.password_question_text,
				R.layout.spinner_dropdown_item);
		questionSpinner.setAdapter(questionAdapter);
		questionSpinner.setOnItemSelectedListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		guardOkButton.setOnClickListener(this);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_cancel:
			setCancelable(true);
			dismiss();
			break;
		case R.id.tv_btn_ok:
			// Only a stored password moves on: the create layout is hidden, the title changed, and
			// the guard layout shown with the keyboard on its answer field. A failed check leaves
			// step one in place.
			if(savePassword()){
				createPasswordLayout.setVisibility(View.GONE);
				titleText.setText(R.string.private_dialog_set_password_question);
				passwordGuardLayout.setVisibility(View.VISIBLE);
				showSoftInput(guardQuestionEditText);
			}
			break;
		case R.id.tv_btn_skip:
			// Skipping keeps the password already saved but stores no question, and reports the
			// same code 3 as a saved answer.
			dismiss();
			if (null != callback) {
				callback.onDialogMsg(3, "", 0);
			}
			break;
		case R.id.tv_btn_guard_ok:
			// Code 3 is sent only once the answer was saved; an empty answer shakes and the
			// dialog stays.
			if (saveGuardQuestion() && null != callback) {
				callback.onDialogMsg(3, "", 0);
			}
			break;
		}
	}
	private boolean savePassword(){
		boolean result = false;
		String passwordNew = newPasswordEditText.getText().toString();
		String passwordRepeat = secondPasswordEditText.getText().toString();
		// Checks run in order and stop at the first failure: empty first field, empty second
		// field, then mismatch, each shaking the field at fault. Example: "abc" and "abd" shake
		// the second field, toast and store nothing; "abc" twice stores PasswordHasher.hash("abc")
		// and returns true.
		if("".equals(passwordNew)){
			newPasswordEditText.startAnimation(shakeAnimation);
		}else if("".equals(passwordRepeat)){
			secondPasswordEditText.startAnimation(shakeAnimation);
		}else{
			if(!passwordNew.equals(passwordRepeat)){
				secondPasswordEditText.startAnimation(shakeAnimation);
				ToastUtil.showToast(getActivity(),
						R.string.private_dialog_error_not_match);
			}else{
				AppSettings.getInstance(getActivity()).setPassword(PasswordHasher.hash(passwordNew));
				ToastUtil.showToast(getActivity(), R.string.private_dialog_success_set_password);
				result = true;
			}
		}
		return result;
	}
	private boolean saveGuardQuestion(){
		// Starts true, and only an empty answer makes it false. The text is not trimmed, so a lone
		// space counts as an answer.
		boolean result = true;
		int select = questionSpinner.getSelectedItemPosition();
		String answer = guardQuestionEditText.getText().toString();
		if(answer.equals("")){
			guardQuestionEditText.startAnimation(shakeAnimation);
			result = false;
		}else{
			// The spinner position is stored with the hashed answer, then the question is marked
			// as set and the dialog closes itself, so onClick only has to send the callback.
			AppSettings.getInstance(getActivity()).setGuardQuestion(select, PasswordHasher.hash(answer));
			ToastUtil.showToast(getActivity(), R.string.private_dialog_success_save_pwd_answer);
			AppSettings.getInstance(getActivity()).setQuestionSet(true);
			dismiss();
		}
		return result;
	}

	/**
	 * Left empty; the selection is read from the spinner at save time instead.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
