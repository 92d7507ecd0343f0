package com.lorririx.localplayer.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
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
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setImmerseLayout(toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.about_title);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
