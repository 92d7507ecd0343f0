package com.lorririx.localplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorririx.smart.common.dialog.CommonDialog;
import com.zhaopian.film.R;

/**
 * Tells the user how to reach the team; the OK button closes it. CommonDialog drops the title bar,
 * the layout carries its own title.
 */
public class ContactInfoDialog extends CommonDialog {

	public static ContactInfoDialog newInstance() {
		return new ContactInfoDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_contact_info, container, false);
		view.findViewById(R.id.contact_info_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}
