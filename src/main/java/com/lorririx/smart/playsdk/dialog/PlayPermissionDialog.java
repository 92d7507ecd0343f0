package com.lorririx.smart.playsdk.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lorririx.localplayer.LocalPlayerApplication;
import com.zhaopian.film.R;

/**
 * Tells the user that the player needs the storage permission, and asks for it.
 */
public final class PlayPermissionDialog {

	/** The request code of the permission request, for onRequestPermissionsResult. */
	public static final int REQUEST_CODE = 10000;

	private PlayPermissionDialog() {
	}

	/**
	 * True while the app may not write external storage.
	 */
	public static boolean isNeeded() {
		return ContextCompat.checkSelfPermission(LocalPlayerApplication.getInstance(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Shows the explanation in a dialog whose button requests the permission (context is the
	 * calling activity).
	 */
	public static void show(Context context) {
		final Activity activity = (Activity) context;
		new AlertDialog.Builder(activity)
				.setTitle(R.string.common_permission_title)
				.setMessage(R.string.common_permission_message)
				.setPositiveButton(R.string.common_permission_grant, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(activity,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
					}
				})
				.setNegativeButton(R.string.common_permission_cancel, null)
				.show();
	}
}
