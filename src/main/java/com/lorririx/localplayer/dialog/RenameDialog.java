/*
 * Asks for a new name and passes the trimmed text to the callback inherited from CommonDialog,
 * with code 1 and the rename type taken from newInstance. Blank input shows a toast, shakes the
 * field and leaves the dialog open. Cancel only dismisses.
 */
package com.lorririx.localplayer.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.util.ToastUtil;
import com.zhaopian.film.R;

/**
 * 类描述:重命名功能的对话框
 */
public class RenameDialog extends CommonDialog implements View.OnClickListener {
	// 重命名类型
	private static int renameType;
	// 标题
	private TextView titleView;
	// 取消按钮
	private TextView cancelButton;
	// 确认按钮
	private TextView okButton;
	// 输入框非法时震动动画对象
	private Animation shakeAnimation;
	// 输入框
	private EditText input;

	/**
	 * 获取实例
	 * @param data 
	 * @return Dialog
	 */
	public static CommonDialog newInstance(Bundle data) {
		// renameType is static, so it belongs to the class rather than the instance. A later
		// newInstance call changes it for any dialog already showing. A null Bundle keeps whatever
		// value was set last, and nothing restores it from arguments after recreation.
		if (data != null) {
			// Bundle.getInt yields 0 when the "rename" key is absent.
			renameType = data.getInt("rename");
		}
		return new RenameDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_rename_file, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}
	
	/**
	 * 初始化控件
	 * @param view
	 */
	private void initViews(View view) {
		shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		input = (EditText) view.findViewById(R.id.et_input);
		cancelButton = (TextView) view.findViewById(R.id.tv_btn_cancel);
		okButton = (TextView) view.findViewById(R.id.tv_btn_ok);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		showSoftInput(input) ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_cancel:
			// 取消按钮
			dismiss();
			break;
				
		case R.id.tv_btn_ok:
			// 确认按钮
			String inputText = input.getText().toString().trim();
			if (TextUtils.isEmpty(inputText)) {
				ToastUtil.showToast(getActivity(), getString(R.string.edittext_input_is_null_tips));
				input.startAnimation(shakeAnimation);
				// Returning here skips the dismiss below, so the user can retry.
				return;
			}
			// 触发回调函数
			if(callback != null) {
				// With no callback set, the dialog still closes but the name goes nowhere.
				callback.onDialogMsg(1, inputText, renameType);
			}
			dismiss();
			break;
		}
	}

}
