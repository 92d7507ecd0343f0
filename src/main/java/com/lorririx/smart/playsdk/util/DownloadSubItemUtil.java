package com.lorririx.smart.playsdk.util;

import android.app.Activity;
import android.text.TextUtils;

import com.lorririx.smart.dl.database.DownloadDatabase;
import com.lorririx.smart.dl.domain.ChildDownloadItem;
import com.lorririx.smart.dl.domain.DownloadItem;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * The files of a download for playback.
 */
public class DownloadSubItemUtil {

	private DownloadSubItemUtil() {
	}

	/**
	 * @return child seq ("1", "2", ...) to the path of that file, for the files that are on disk;
	 * an item that came without its files has them read from the database
	 */
	public static HashMap<String, String> getSubItemMap(Activity activity, DownloadItem item) {
		List<ChildDownloadItem> children = item.getChildTasks();
		if ((children == null || children.isEmpty()) && item.getId() != 0) {
			children = DownloadDatabase.getInstance(activity).getChildItems(item.getId());
		}
		HashMap<String, String> map = new HashMap<String, String>();
		if (children != null) {
			for (ChildDownloadItem child : children) {
				if (!TextUtils.isEmpty(child.getPath()) && new File(child.getPath()).isFile()) {
					map.put(String.valueOf(child.getSeq()), child.getPath());
				}
			}
		}
		return map;
	}
}
