package com.lorririx.localplayer.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zhaopian.film.R;

/**
 * Shows the app's name and its version as the package manager reports them. The toolbar's up
 * arrow and the back key close it.
 */
public class AboutActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setImmerseLayout(findViewById(R.id.toolbar));
		initBackButton();
		setTitleBar(R.string.about_title);

		PackageManager pm = getPackageManager();
		TextView nameView = (TextView) findViewById(R.id.tv_about_app_name);
		nameView.setText(getApplicationInfo().loadLabel(pm));
		TextView versionView = (TextView) findViewById(R.id.tv_about_version);
		String versionName;
		try {
			versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Our own package is always installed; kept for the checked exception.
			versionName = "";
		}
		versionView.setText(getString(R.string.about_version, versionName));
	}
}
