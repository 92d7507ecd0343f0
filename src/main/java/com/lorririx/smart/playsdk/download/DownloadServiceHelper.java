package com.lorririx.smart.playsdk.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lorririx.smart.dl.domain.DownloadItem;

import java.io.File;

/**
 * The calls the screens use to talk to the download service (DownloadManager), and where downloads
 * are stored: external storage/baofeng/.download/&lt;one folder per item&gt;.
 */
public class DownloadServiceHelper {

	public static final String ACTION_START = "com.lorririx.smart.download.action.START";
	public static final String ACTION_PAUSE = "com.lorririx.smart.download.action.PAUSE";
	public static final String EXTRA_ITEM = "download_item";
	/** Downloads live under external storage in this folder. */
	public static final String DOWNLOAD_FOLDER = "baofeng/.download";

	private DownloadServiceHelper() {
	}

	/**
	 * Starts the service without an item: it picks up the downloads that were left unfinished.
	 */
	public static void startService(Context context) {
		context.startService(new Intent(context, DownloadManager.class));
	}

	/**
	 * @return a new apk download of the url, which the service hands to the installer when done
	 */
	public static DownloadItem createDownloadItem(String title, String packageName, String url) {
		DownloadItem item = new DownloadItem(DownloadItem.TYPE_APK);
		item.setTitle(title);
		item.setPackageName(packageName);
		item.setHttpUrl(url);
		item.setApkDownloadType(1);
		item.setApkInstallType(DownloadItem.INSTALL_BY_SERVICE);
		item.setCreateTime(System.currentTimeMillis());
		return item;
	}

	/**
	 * Asks the service to download the item (or continue it, when it is known and unfinished).
	 */
	public static void startDownload(Activity activity, DownloadItem item) {
		send(activity, ACTION_START, item);
	}

	/**
	 * Asks the service to pause the item's download.
	 */
	public static void pauseDownload(Activity activity, DownloadItem item) {
		send(activity, ACTION_PAUSE, item);
	}

	private static void send(Context context, String action, DownloadItem item) {
		if (context == null || item == null) {
			return;
		}
		Intent intent = new Intent(context, DownloadManager.class);
		intent.setAction(action);
		intent.putExtra(EXTRA_ITEM, (Parcelable) item);
		context.startService(intent);
	}

	/**
	 * @return the folder of the item's files: the one it was stored in, else a new one under
	 * external storage/baofeng/.download named after its title and url
	 */
	public static String getDownloadDir(Context context, DownloadItem item) {
		if (!TextUtils.isEmpty(item.getFileDir())) {
			return item.getFileDir();
		}
		String name = item.getTitle() == null ? "download" : item.getTitle().replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
		String key = String.valueOf(item.getHttpUrl()) + "#" + item.getSeq();
		name = name + "_" + Integer.toHexString(key.hashCode());
		File root = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_FOLDER);
		return new File(root, name).getAbsolutePath();
	}

	/**
	 * Hands a downloaded apk to the system installer, if there is one.
	 */
	public static void openInstaller(Context context, File apk) {
		Uri uri;
		try {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
		} catch (RuntimeException noProvider) {
			// Without the manifest's provider the plain file uri is the only way left.
			uri = Uri.fromFile(apk);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No installer on the device.
		}
	}
}
