package com.lorririx.smart.common.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.scan.db.MediaDao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Storage places of the app (the secondary storages, the private folder) and file operations
 * on library items.
 */
public class FileUtils {

	/**
	 * The extension (without dot) of the files stored in the private folder, so the system does
	 * not take them for media.
	 */
	public static final String FILE_EXTENSION = "lpv";

	private static final String PRIVATE_FOLDER_NAME = ".lorririx_private";

	private FileUtils() {
	}

	/**
	 * The roots of the secondary storages (SD cards, USB drives): the app's external files dirs
	 * other than the primary one, each cut at its "/Android/data" part. Empty when there are none.
	 */
	public static ArrayList<String> getExtraStoragePaths(Context context) {
		ArrayList<String> paths = new ArrayList<String>();
		String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
		for (File dir : context.getExternalFilesDirs(null)) {
			if (dir == null) {
				continue;
			}
			String path = dir.getAbsolutePath();
			int cut = path.indexOf(File.separator + "Android" + File.separator + "data");
			String root = cut > 0 ? path.substring(0, cut) : path;
			if (!root.equals(primary) && !paths.contains(root) && new File(root).isDirectory()) {
				paths.add(root);
			}
		}
		return paths;
	}

	/**
	 * The hidden folder in the primary external storage that holds the private files, ending with
	 * File.separator. It is created (with a .nomedia file) when missing.
	 */
	public static String getPrivateFolder(Context context) {
		File folder = new File(Environment.getExternalStorageDirectory(), PRIVATE_FOLDER_NAME);
		if (!folder.isDirectory()) {
			folder.mkdirs();
		}
		File noMedia = new File(folder, ".nomedia");
		if (folder.isDirectory() && !noMedia.exists()) {
			try {
				noMedia.createNewFile();
			} catch (IOException e) {
				LogUtil.info("FileUtils", "no .nomedia in " + folder + ": " + e.getMessage());
			}
		}
		return folder.getAbsolutePath() + File.separator;
	}

	/**
	 * Renames the item's file on disk (for a private item its stored copy) to newName plus the
	 * file's own extension: "a.lpv" renamed to "clip" becomes "clip.lpv".
	 *
	 * @return true when the file now has the new name
	 */
	public static boolean renameFile(Context context, FileListItem item, String newName) {
		String path = item.getPath(context);
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(newName)) {
			return false;
		}
		File source = new File(path);
		if (!source.isFile()) {
			return false;
		}
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		File target = new File(source.getParentFile(), dot > 0 ? newName + name.substring(dot) : newName);
		if (target.exists()) {
			return target.equals(source);
		}
		return source.renameTo(target);
	}

	/**
	 * Writes the item (name, path, stored name, private state ...) to its media library record.
	 */
	public static void updateFileRecord(Context context, FileListItem item) {
		MediaDao.getInstance(context).saveOrUpdate(item);
	}
}
