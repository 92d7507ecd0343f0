/*
 * Base for a plain Dialog with a title, a message, a text field and two buttons. Subclasses set
 * texts through the setters and get the field's text through leftBtnClick or rightBtnClick. Every
 * constructor runs init, which sets the layout, sizes the window and wires both button areas to
 * onClick. Clicks do not close the dialog, so a subclass must dismiss it itself.
 */
package com.lorririx.localplayer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhaopian.film.R;

public abstract class TwoButtonInputDialog extends Dialog implements
		android.view.View.OnClickListener {

	private TextView titleTextView;
	private LinearLayout leftBtnLinearlayout;
	private TextView leftBtnTextView;
	private LinearLayout rightBtnLinearlayout;
	private TextView rightBtnTextView;
	private EditText messageEditText;
	private TextView messageTextView;

	/**
	 * One holder is reused for every click, and its text is overwritten each time, so a subclass
	 * that keeps the object sees later input.
	 */
	private DialogInput holder = new DialogInput();

	public TwoButtonInputDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public TwoButtonInputDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	public TwoButtonInputDialog(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

		// Touching outside the window closes the dialog.
		setCanceledOnTouchOutside(true);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.extension_dialog);

		// The context is cast to Activity, so any other Context throws ClassCastException.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Width is 70% of the shorter screen side, so the dialog fits either orientation; for
		// example, 1080x1920 gives 1080*0.7 = 756 px. Height wraps the content.
		params.width = (int) (display.getWidth() < display.getHeight() ? display
				.getWidth() * 0.7 : display.getHeight() * 0.7);
		getWindow().setAttributes(params);
		getWindow().setBackgroundDrawableResource(R.drawable.round_border);

		titleTextView = (TextView) findViewById(R.id.dialog_title);
		messageTextView = (TextView) findViewById(R.id.dialog_input_message_textview);
		messageEditText = (EditText) findViewById(R.id.dialog_input_message_edittext);
		leftBtnLinearlayout = (LinearLayout) findViewById(R.id.dialog_left_btn_linearlayout);
		leftBtnTextView = (TextView) findViewById(R.id.dialog_left_btn_textview);
		rightBtnLinearlayout = (LinearLayout) findViewById(R.id.dialog_right_btn_linearlayout);
		rightBtnTextView = (TextView) findViewById(R.id.dialog_right_btn_textview);

		// Listeners sit on the surrounding layouts, not the text views, so onClick matches the
		// layout ids.
		leftBtnLinearlayout.setOnClickListener(this);
		rightBtnLinearlayout.setOnClickListener(this);
	}

	/**
	 * 设置对话框标题
	 * 
	 * @param rStringTitle
	 *            字符串资源ID
	 */
	public void setDialogTitle(int rStringTitle) {
		titleTextView.setText(rStringTitle);
	}

	/**
	 * 设置对话框消息内容
	 * 
	 * @param rStringTitle
	 *            字符串资源ID
	 */
	public void setDialogMessageText(int rStringTitle) {
		messageTextView.setText(rStringTitle);
	}

	/**
	 * 设置左边按钮显示内容
	 * 
	 * @param name
	 *            字符串资源ID
	 */
	public void setLeftBtnName(int name) {
		leftBtnTextView.setText(name);
	}

	/**
	 * 设置右边按钮显示内容
	 * 
	 * @param name
	 *            字符串资源ID
	 */
	public void setRightBtnName(int name) {
		rightBtnTextView.setText(name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_left_btn_linearlayout:
			// The field is read fresh on each click, so the callback gets the text as it is at
			// that moment.
			holder.text = messageEditText.getText().toString();
			leftBtnClick(holder);
			break;
		case R.id.dialog_right_btn_linearlayout:
			holder.text = messageEditText.getText().toString();
			rightBtnClick(holder);
			break;
		}
	}

	/**
	 * 左边按钮的回调
	 * 
	 * @param result
	 */
	public abstract void leftBtnClick(DialogInput result);

	/**
	 * 右边按钮的回调
	 * 
	 * @param result
	 */
	public abstract void rightBtnClick(DialogInput result);

}
