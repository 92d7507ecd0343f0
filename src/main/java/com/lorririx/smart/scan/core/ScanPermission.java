package com.lorririx.smart.scan.core;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;

import com.lorririx.smart.common.util.FileUtils;
import com.lorririx.smart.common.util.LogUtil;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.playsdk.download.DownloadServiceHelper;
import com.lorririx.smart.playsdk.settings.PlaySettings;
import com.lorririx.smart.scan.db.MediaDao;
import com.lorririx.smart.scan.db.ScanSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Starts scans of the storage for media files. Scans run one after another on one background
 * thread; each ends with the broadcast {@link #ACTION_SCAN}, or {@link #ACTION_SCAN_EXCEPTION} when
 * it failed.
 */
public final class ScanPermission {

	public static final String ACTION_SCAN = "com.lorririx.local.scan.action";
	public static final String ACTION_SCAN_EXCEPTION = "com.lorririx.local.scan.exception.action";

	/**
	 * The media-type bit of scan's second argument.
	 */
	public static final int MEDIA_VIDEO = 1;

	/**
	 * The download folder is hidden but its videos belong in the library, as one folder (the
	 * home list shows it as the downloads entry).
	 */
	private static final String DOWNLOAD_DIR_MARK = DownloadServiceHelper.DOWNLOAD_FOLDER;
	private static final String TAG = "ScanPermission";

	/**
	 * Roots whose scan is queued or running.
	 */
	private static final Set<String> PENDING = new HashSet<String>();
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "media-scan");
			thread.setDaemon(true);
			return thread;
		}
	});

	private ScanPermission() {
	}

	/**
	 * Starts a background scan of root (null or "": the primary external storage) and its folders
	 * for videos (mediaTypes {@link #MEDIA_VIDEO}) whose extension the media library lists. It
	 * skips hidden folders (except the download folder, whose files are all filed under it), the
	 * private folder, the storage's Android folder unless PlaySettings.isScanAndroid(), and files
	 * shorter than ScanSettings' video filter time. Found files are stored in MediaDao (files new
	 * to it flagged new); records under root whose file the scan did not find are removed.
	 *
	 * @return false when it cannot start: no media type, the storage is not mounted or not
	 * readable, or a scan of the same root is already queued or running
	 */
	public static boolean scan(Context context, int mediaTypes, String root) {
		final Context app = context.getApplicationContext();
		final Set<String> types = new HashSet<String>();
		if ((mediaTypes & MEDIA_VIDEO) != 0) {
			types.add("v");
		}
		final File dir;
		if (TextUtils.isEmpty(root)) {
			String state = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				return false;
			}
			dir = Environment.getExternalStorageDirectory();
		} else {
			dir = new File(root);
		}
		if (types.isEmpty() || !dir.isDirectory() || !dir.canRead()) {
			return false;
		}
		final String rootPath = dir.getAbsolutePath();
		synchronized (PENDING) {
			if (!PENDING.add(rootPath)) {
				return false;
			}
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				try {
					int count = scanRoot(app, dir, types);
					LogUtil.info(TAG, "scan of " + rootPath + " found " + count + " files");
					success = true;
				} catch (Exception e) {
					LogUtil.info(TAG, "scan of " + rootPath + " failed: " + e);
				} finally {
					synchronized (PENDING) {
						PENDING.remove(rootPath);
					}
				}
				Intent intent = new Intent(success ? ACTION_SCAN : ACTION_SCAN_EXCEPTION);
				intent.setPackage(app.getPackageName());
				app.sendBroadcast(intent);
			}
		});
		return true;
	}

	private static int scanRoot(Context app, File root, Set<String> types) throws IOException {
		MediaDao dao = MediaDao.getInstance(app);
		Map<String, String> extensionTypes = new HashMap<String, String>();
		for (String type : types) {
			for (String extension : dao.getExtensions(type)) {
				extensionTypes.put(extension, type);
			}
		}
		ScanSettings settings = ScanSettings.getInstance(app);
		long videoMinimum = settings.getVideoFilterTime();
		boolean scanAndroid = PlaySettings.getInstance(app).isScanAndroid();
		File androidFolder = new File(root, "Android");
		File privateFolder = new File(FileUtils.getPrivateFolder(app));

		Set<String> found = new HashSet<String>();
		Set<String> visited = new HashSet<String>();
		ArrayDeque<File> folders = new ArrayDeque<File>();
		folders.push(root);
		while (!folders.isEmpty()) {
			File folder = folders.pop();
			// Files anywhere under the download folder are filed under the download folder itself.
			String parent = folder.getAbsolutePath();
			int mark = parent.indexOf(DOWNLOAD_DIR_MARK);
			if (mark >= 0) {
				parent = parent.substring(0, mark + DOWNLOAD_DIR_MARK.length());
			}
			// A linked folder met again is not walked twice.
			File[] children = visited.add(folder.getCanonicalPath()) ? folder.listFiles() : null;
			if (children == null) {
				continue;
			}
			for (File child : children) {
				String name = child.getName();
				if (child.isDirectory()) {
					boolean hidden = name.startsWith(".") && !child.getAbsolutePath().contains(DOWNLOAD_DIR_MARK);
					if (!hidden && !child.equals(privateFolder) && (scanAndroid || !child.equals(androidFolder))) {
						folders.push(child);
					}
					continue;
				}
				int dot = name.lastIndexOf('.');
				String type = dot > 0 ? extensionTypes.get(name.substring(dot + 1).toLowerCase(Locale.US)) : null;
				if (type == null) {
					continue;
				}
				// An unknown duration counts as 0 ms: such a file passes only while the filter is 0.
				long duration = readDuration(child);
				if (duration < videoMinimum) {
					continue;
				}
				FileListItem item = new FileListItem();
				item.setPath(child.getAbsolutePath());
				item.setName(name);
				item.setPyName(name);
				item.setParent(parent);
				item.setSuffix(name.substring(dot + 1).toLowerCase(Locale.US));
				item.setFileType(type);
				item.setFileSize(child.length());
				item.setModifiedTime(child.lastModified());
				item.setDuration(duration);
				item.setNew(true);
				dao.saveOrUpdate(item);
				found.add(child.getAbsolutePath());
			}
		}
		dao.removeMissing(root.getAbsolutePath(), found);
		return found.size();
	}

	/**
	 * The file's duration in milliseconds as the platform reads it, 0 when it cannot.
	 */
	private static long readDuration(File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration == null ? 0 : Long.parseLong(duration.trim());
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
				// nothing to free
			}
		}
	}
}
