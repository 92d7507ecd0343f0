package com.lorririx.smart.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts. Only the latest toast is kept: a new one replaces it, and cancel() hides it.
 */
public final class ToastUtil {

	private static Toast sToast;

	private ToastUtil() {
	}

	/**
	 * Shows the string resource resId.
	 */
	public static void showToast(Context context, int resId) {
		if (context == null) {
			// A detached fragment passes null: there is no window to show on.
			return;
		}
		showToast(context, context.getString(resId));
	}

	/**
	 * Shows the given text, replacing the toast that is still showing.
	 */
	public static void showToast(Context context, String text) {
		if (context == null) {
			return;
		}
		cancel();
		Context appContext = context.getApplicationContext();
		sToast = Toast.makeText(appContext != null ? appContext : context, text, Toast.LENGTH_SHORT);
		sToast.show();
	}

	/**
	 * Hides the last toast, if any.
	 */
	public static void cancel() {
		if (sToast != null) {
			sToast.cancel();
			sToast = null;
		}
	}
}
