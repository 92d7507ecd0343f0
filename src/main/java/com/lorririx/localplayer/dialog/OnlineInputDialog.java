/*
 * Asks for an online address, pre-filled from the clipboard, and on ok passes the trimmed text to
 * OnlineHelper.openOnline. An empty entry is refused with a toast and a shake, and the dialog
 * stays open.
 */
package com.lorririx.localplayer.dialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.lorririx.localplayer.playback.OnlineHelper;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.lorririx.smart.common.util.ToastUtil;
import com.zhaopian.film.R;

public class OnlineInputDialog extends CommonDialog implements View.OnClickListener{

	private TextView cancelButton;
	private TextView okButton;
	private EditText inputEditText;
	private Animation shakeAnimation;
	
	public static CommonDialog newInstance(Bundle params) {
		return new OnlineInputDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_online, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}

	private void bindViews(View view) {
		
		shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
		inputEditText = (EditText) view.findViewById(R.id.et_input);
		//获取剪贴板管理器：
		ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
		// 获取剪贴板的文本
		CharSequence content = cm.getText(); 
		// Clipboard text fills the field, and the cursor goes after it so the user can send it as
		// is or edit its end. With no text, the field stays empty.
		if(content != null){
			inputEditText.setText(content);
			inputEditText.setSelection(content.length());
		}
		cancelButton = (TextView) view.findViewById(R.id.tv_btn_cancel);
		okButton = (TextView) view.findViewById(R.id.tv_btn_ok);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		// Requested last, once any clipboard text is in place with the cursor at its end.
		showSoftInput(inputEditText);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_ok:
			// Trimmed first, so whitespace-only input counts as empty; the return skips the
			// dismiss below.
			String url = inputEditText.getText().toString().trim();
			if(TextUtils.isEmpty(url)){
				ToastUtil.showToast(getActivity(), getString(R.string.edittext_input_is_null_tips));
				inputEditText.startAnimation(shakeAnimation);
				return;
			}else{
				OnlineHelper.openOnline(getActivity(), url);
			}
			break;
		}
		// Dismisses on cancel and once a URL was handed on; an empty entry stays open to be corrected.
		dismiss();
	}

}
