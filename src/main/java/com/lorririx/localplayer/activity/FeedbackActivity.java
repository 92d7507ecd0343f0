/*
 * Hosts FeedbackFragment in frameLayout_feedback_content under a toolbar whose custom view has a
 * left button that closes the screen and a right button that opens ContactInfoDialog. Both buttons
 * report to onClick.
 */
package com.lorririx.localplayer.activity;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorririx.localplayer.fragment.ContactInfoDialog;
import com.lorririx.localplayer.fragment.FeedbackFragment;
import com.lorririx.smart.common.dialog.CommonDialog;
import com.zhaopian.film.R;

public class FeedbackActivity extends BaseFragmentActivity implements View.OnClickListener {

	private FeedbackFragment feedbackFrag;
	private CommonDialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initActionBar();

		// Added only on first creation, because after a recreation the FragmentManager restores
		// the fragment itself; in that case feedbackFrag stays null.
		if (savedInstanceState == null) {
			feedbackFrag = new FeedbackFragment();
			getFragmentManager().beginTransaction().add(R.id.frameLayout_feedback_content, feedbackFrag).commit();
		}
	}

	private void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Pads the toolbar by the status bar height on KitKat and later so its content stays clear
		// of the status bar.
		setImmerseLayout(toolbar);

		View view = getLayoutInflater().inflate(R.layout.actionbar_default, null);
		ImageView ibLeft = (ImageView) view.findViewById(R.id.imageButton_actionbar_left);
		TextView tvRight = (TextView) view.findViewById(R.id.imageButton_actionbar_right);
		ibLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);

		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setCustomView(view);
		// DISPLAY_SHOW_CUSTOM on its own replaces the other display options, so the default title
		// and home icon give way to the inflated view.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returning true lets the menu show; nothing is inflated into it here.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageButton_actionbar_left:
				finish();
				break;
			case R.id.imageButton_actionbar_right:
				showContactInformationDialog();
				break;
		}
	}

	/**
	 * 显示联系方式的对话框
	 */
	private void showContactInformationDialog() {
		dialog = ContactInfoDialog.newInstance();
		showDialog(ContactInfoDialog.class);
	}

	private void showDialog(Class cls) {
		// No listener is set on this dialog; it is shown with its class name as the fragment tag.
		if (dialog != null) {
			FragmentManager fm = getFragmentManager();
			if (dialog.isVisible()) {
				dialog.dismiss();
			}
			dialog.show(fm, cls.getName());
		}
	}
}
