package com.lorririx.localplayer.callback;

import android.content.Context;

import com.lorririx.localplayer.fragment.FileDeleteCallback;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.scan.db.MediaDao;
import com.lorririx.smart.scan.db.SortType;

import java.io.File;
import java.util.List;

/**
 * Deletes, on its own thread, the videos of one folder that the media library lists: each file
 * from the disk and then its record. A record whose file is already gone is dropped too. It
 * reports onDeling() first, then onDelCallback with the number of files deleted from the disk.
 */
public class FileDeleteTask extends Thread {
	private final Context context;
	private final String folderPath;
	private final FileDeleteCallback callback;

	public FileDeleteTask(Context context, String folderPath, FileDeleteCallback callback) {
		this.context = context.getApplicationContext();
		this.folderPath = folderPath;
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.onDeling();
		MediaDao dao = MediaDao.getInstance(context);
		List<FileListItem> items = dao.queryByFolder(folderPath, false, SortType.SORT_BY_NAME.getOrderBy(true));
		int count = 0;
		if (items != null) {
			for (FileListItem item : items) {
				File file = new File(item.getPath(context));
				if (!file.exists()) {
					dao.deleteItem(item);
				} else if (file.delete()) {
					dao.deleteItem(item);
					count++;
				}
			}
		}
		callback.onDelCallback(count);
	}
}
