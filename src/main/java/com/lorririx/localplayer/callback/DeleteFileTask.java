package com.lorririx.localplayer.callback;

import android.content.Context;
import android.text.TextUtils;

import com.lorririx.smart.common.util.LogUtil;
import com.lorririx.smart.dl.database.DownloadDatabase;
import com.lorririx.smart.dl.domain.ChildDownloadItem;
import com.lorririx.smart.dl.domain.DownloadItem;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.playsdk.download.DownloadManager;
import com.lorririx.smart.scan.db.MediaDao;
import com.zhaopian.film.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Deletes the selected items of a list from the disk and their records from the database, on its
 * own thread. Local videos (FileListItem, selected flag) lose their file and their MediaDao record;
 * downloads (DownloadItem, selecting flag) lose what the engine wrote (their child files and the
 * playlist), their folder once it is empty, and their DownloadDatabase record. An item whose file
 * cannot be deleted keeps its record.
 * The callback gets onDeling() first, then onDelCallback with R.string.local_file_del_success, or
 * R.string.local_file_del_fail when any file could not be deleted.
 */
public class DeleteFileTask extends Thread {
	private static final String TAG = "DeleteFileTask";
	/** Number of delete tasks started and not yet finished, in the whole process. */
	private static final AtomicInteger RUNNING = new AtomicInteger();

	private final Context context;
	private final ArrayList<FileListItem> fileItems;
	private final ArrayList<DownloadItem> downloadItems;
	private final DeleteCallback callback;
	/** Names the list the items come from ("download"); it only tags the log. */
	private final String from;

	public DeleteFileTask(Context context, ArrayList<FileListItem> items, DeleteCallback callback) {
		this.context = context.getApplicationContext();
		this.fileItems = items;
		this.downloadItems = null;
		this.callback = callback;
		this.from = "file";
	}

	public DeleteFileTask(Context context, ArrayList<DownloadItem> items, DeleteCallback callback, String from) {
		this.context = context.getApplicationContext();
		this.fileItems = null;
		this.downloadItems = items;
		this.callback = callback;
		this.from = from;
	}

	/**
	 * True while any delete task is running; the list adapters refuse new actions meanwhile.
	 */
	public static boolean isRunning() {
		return RUNNING.get() > 0;
	}

	@Override
	public synchronized void start() {
		// Counted before the thread runs, so a click right after start() already sees it.
		RUNNING.incrementAndGet();
		super.start();
	}

	@Override
	public void run() {
		try {
			if (callback != null) {
				callback.onDeling();
			}
			boolean success = fileItems != null ? deleteFiles() : deleteDownloads();
			LogUtil.debug(TAG, "delete from " + from + " done, success: " + success);
			if (callback != null) {
				callback.onDelCallback(success ? R.string.local_file_del_success : R.string.local_file_del_fail);
			}
		} finally {
			RUNNING.decrementAndGet();
		}
	}

	private boolean deleteFiles() {
		boolean success = true;
		MediaDao dao = MediaDao.getInstance(context);
		for (FileListItem item : fileItems) {
			if (!item.isSelected()) {
				continue;
			}
			// A private video's path (with a context) is its stored copy in the private folder.
			String path = item.getPath(context);
			if (TextUtils.isEmpty(path) || deleteFile(new File(path))) {
				dao.deleteItem(item);
			} else {
				success = false;
			}
		}
		return success;
	}

	private boolean deleteDownloads() {
		boolean success = true;
		DownloadDatabase database = DownloadDatabase.getInstance(context);
		for (DownloadItem item : downloadItems) {
			if (!item.isSelecting()) {
				continue;
			}
			boolean deleted = true;
			List<ChildDownloadItem> children = item.getChildTasks();
			if (children != null) {
				for (ChildDownloadItem child : children) {
					if (!TextUtils.isEmpty(child.getPath())) {
						deleted &= deleteFile(new File(child.getPath()));
					}
				}
			}
			// The playlist the engine wrote goes too, then the folder when nothing else is left in it.
			if (!TextUtils.isEmpty(item.getFileDir())) {
				File dir = new File(item.getFileDir());
				deleted &= deleteFile(new File(dir, DownloadManager.PLAYLIST));
				String[] left = dir.list();
				if (dir.isDirectory() && left != null && left.length == 0) {
					dir.delete();
				}
			}
			if (deleted) {
				database.deleteItem(item);
			} else {
				success = false;
			}
		}
		return success;
	}

	/**
	 * True when the file is gone afterwards (a file that was already missing counts as deleted).
	 */
	private static boolean deleteFile(File file) {
		if (!file.exists()) {
			return true;
		}
		boolean deleted = file.delete();
		if (!deleted) {
			LogUtil.info(TAG, "cannot delete " + file.getAbsolutePath());
		}
		return deleted;
	}
}
