package com.lorririx.smart.playsdk.util;

import android.app.Activity;
import android.text.TextUtils;

import com.lorririx.smart.dl.domain.ChildDownloadItem;
import com.lorririx.smart.dl.domain.DownloadItem;

import java.io.File;
import java.util.HashMap;

/**
 * The files of a download for playback.
 */
public class DownloadSubItemUtil {

	private DownloadSubItemUtil() {
	}

	/**
	 * @return child seq ("1", "2", ...) to the path of that file, for the files that are on disk
	 */
	public static HashMap<String, String> getSubItemMap(Activity activity, DownloadItem item) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (ChildDownloadItem child : item.getChildTasks()) {
			if (!TextUtils.isEmpty(child.getPath()) && new File(child.getPath()).isFile()) {
				map.put(String.valueOf(child.getSeq()), child.getPath());
			}
		}
		return map;
	}
}
