package com.lorririx.smart.scan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lorririx.smart.common.util.FileUtils;
import com.lorririx.smart.common.util.LogUtil;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.domain.FolderListItem;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The media library: an SQLite database of the media files the scan found (one record per path),
 * their play history and private state, the file extensions the scan looks for, and the "key
 * dirs" (folders that received new files and were not opened since).
 * <p>
 * A private record keeps as its path the place the file returns to (its folder and its current
 * name) and as old path the place it came from; the file itself is stored in
 * {@link FileUtils#getPrivateFolder(Context)} under its new name plus "." + FileUtils.FILE_EXTENSION.
 */
public class MediaDao {

	private static final String TAG = "MediaDao";
	private static final String DB_NAME = "media_library.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_MEDIA = "media";
	private static final String TABLE_EXTENSION = "extension";
	private static final String TABLE_KEY_DIR = "key_dir";

	static final String COL_ID = "_id";
	static final String COL_PATH = "path";
	static final String COL_NAME = "name";
	static final String COL_PY_NAME = "py_name";
	static final String COL_PARENT = "parent";
	static final String COL_SUFFIX = "suffix";
	static final String COL_FILE_TYPE = "file_type";
	static final String COL_FILE_SIZE = "file_size";
	static final String COL_DURATION = "duration";
	static final String COL_PLAY_TIME = "play_time";
	static final String COL_TIME_STAMP = "time_stamp";
	static final String COL_MODIFIED = "modified_time";
	static final String COL_IS_NEW = "is_new";
	static final String COL_PRIVATE = "private";
	static final String COL_OLD_PATH = "old_path";
	static final String COL_NEW_NAME = "new_name";
	static final String COL_SUB_INDEX = "sub_title_index";
	static final String COL_SUB_PATH = "sub_title_path";
	private static final String COL_EXT = "ext";
	private static final String COL_TYPE = "type";
	private static final String COL_IS_KEY = "is_key";

	/**
	 * The file type of videos; the home and folder lists show only these.
	 */
	private static final String TYPE_VIDEO = "v";

	/**
	 * queryFolders' sort mode that puts the folders whose files changed last first.
	 */
	public static final int FOLDERS_BY_RECENT = 4;

	private static final String[] VIDEO_EXTENSIONS = {"mp4", "mkv", "avi", "3gp", "mov", "flv", "wmv", "rmvb", "ts", "webm", "m4v"};
	private static final String[] AUDIO_EXTENSIONS = {"mp3", "aac", "m4a", "flac", "wav"};

	private static MediaDao instance;

	private final Context appContext;
	private final SQLiteOpenHelper helper;

	private MediaDao(Context appContext) {
		this.appContext = appContext;
		this.helper = new Helper(appContext);
	}

	public static synchronized MediaDao getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app) {
			instance = new MediaDao(app);
		}
		return instance;
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	// ------------------------------------------------------------------ lists

	/**
	 * One entry per folder that holds videos with the given private flag (false: the normal
	 * library), with the number of those videos and how many are new. The folder's FileListItem
	 * has the folder's name, path and parent and its key-dir flag. Sort mode
	 * {@link #FOLDERS_BY_RECENT} puts the folders whose files changed last first; any other value
	 * orders them by name.
	 */
	public List<FolderListItem> queryFolders(boolean privateMode, int sortMode) {
		List<FolderListItem> folders = new ArrayList<FolderListItem>();
		Cursor c = db().rawQuery("SELECT m." + COL_PARENT + ", COUNT(*), SUM(m." + COL_IS_NEW + "), MAX(m." + COL_MODIFIED
				+ "), MAX(IFNULL(k." + COL_IS_KEY + ", 0)) FROM " + TABLE_MEDIA + " m LEFT JOIN " + TABLE_KEY_DIR + " k ON k." + COL_PATH
				+ " = m." + COL_PARENT + " WHERE m." + COL_PRIVATE + " = ? AND m." + COL_FILE_TYPE + " = ? AND m." + COL_PARENT
				+ " IS NOT NULL GROUP BY m." + COL_PARENT, new String[]{privateMode ? "1" : "0", TYPE_VIDEO});
		try {
			while (c.moveToNext()) {
				String path = c.getString(0);
				File folder = new File(path);
				FileListItem folderItem = new FileListItem();
				folderItem.setName(folder.getName());
				folderItem.setPath(path);
				folderItem.setParent(folder.getParent());
				folderItem.setModifiedTime(c.getLong(3));
				folderItem.setKeyDir(c.getInt(4) == 1);
				FolderListItem item = new FolderListItem();
				item.setFolderItem(folderItem);
				item.setFileCount(c.getInt(1));
				item.setNewCount(c.getInt(2));
				folders.add(item);
			}
		} finally {
			c.close();
		}
		final boolean byRecent = sortMode == FOLDERS_BY_RECENT;
		Collections.sort(folders, new Comparator<FolderListItem>() {
			@Override
			public int compare(FolderListItem a, FolderListItem b) {
				FileListItem fa = a.getFolderItem();
				FileListItem fb = b.getFolderItem();
				if (byRecent && fa.getModifiedTime() != fb.getModifiedTime()) {
					return fa.getModifiedTime() > fb.getModifiedTime() ? -1 : 1;
				}
				return fa.getName().compareToIgnoreCase(fb.getName());
			}
		});
		return folders;
	}

	/**
	 * The number of new (not yet seen) videos in a folder of the normal library.
	 */
	public int getNewFileCount(String folder) {
		return count("SELECT COUNT(*) FROM " + TABLE_MEDIA + " WHERE " + COL_PARENT + " = ? AND " + COL_IS_NEW + " = 1 AND "
				+ COL_PRIVATE + " = 0 AND " + COL_FILE_TYPE + " = ?", folder, TYPE_VIDEO);
	}

	/**
	 * The videos of one folder with the given private flag, in the given order (SortType).
	 */
	public List<FileListItem> queryByFolder(String folder, boolean privateMode, String orderBy) {
		return query(COL_PARENT + " = ? AND " + COL_PRIVATE + " = ? AND " + COL_FILE_TYPE + " = ?",
				new String[]{String.valueOf(folder), privateMode ? "1" : "0", TYPE_VIDEO}, orderBy, null);
	}

	/**
	 * Every record with the given private flag (true: the private folder's files), in the given
	 * order (SortType).
	 */
	public List<FileListItem> queryItems(boolean privateMode, String orderBy) {
		return query(COL_PRIVATE + " = ?", new String[]{privateMode ? "1" : "0"}, orderBy, null);
	}

	/**
	 * The most recently played file outside the private folder, or null when none was played
	 * (or the history was cleared).
	 */
	public FileListItem getLastPlayed() {
		List<FileListItem> items = query(COL_TIME_STAMP + " > 0 AND " + COL_PRIVATE + " = 0", null, COL_TIME_STAMP + " DESC", "1");
		return items.isEmpty() ? null : items.get(0);
	}

	/**
	 * The saved play position (ms) of the item's record, 0 when it has none.
	 */
	public int queryPlayTime(FileListItem item) {
		FileListItem record = find(item);
		return record == null ? 0 : record.getPlayTime();
	}

	/**
	 * The saved subtitle track of the item's record, -1 when none.
	 */
	public int querySubTitleIndex(FileListItem item) {
		FileListItem record = find(item);
		return record == null ? -1 : record.getSubTitleIndex();
	}

	/**
	 * The saved subtitle file of the item's record, null when none.
	 */
	public String querySubTitlePath(FileListItem item) {
		FileListItem record = find(item);
		return record == null ? null : record.getSubTitlePath();
	}

	// ------------------------------------------------------------------ records

	/**
	 * Stores a file (the scan's and FileUtils.updateFileRecord's entry), found by id or else by
	 * path: a new record takes the item's new flag and marks its folder as a key dir; an existing
	 * one gets the item's name, place, size, type and private state, keeping its play history.
	 * A file found where a private record will return to is not stored.
	 *
	 * @return true when a record was inserted
	 */
	public boolean saveOrUpdate(FileListItem item) {
		String path = item.getPath(null);
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		FileListItem record = find(item);
		if (record != null && record.isPrivateMode() && !item.isPrivateMode()) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(COL_PATH, path);
		values.put(COL_NAME, item.getName());
		values.put(COL_PY_NAME, TextUtils.isEmpty(item.getPyName()) ? item.getName() : item.getPyName());
		values.put(COL_PARENT, item.getParent());
		values.put(COL_SUFFIX, item.getSuffix());
		values.put(COL_FILE_TYPE, item.getFileType());
		values.put(COL_FILE_SIZE, item.getFileSize());
		values.put(COL_MODIFIED, item.getModifiedTime());
		values.put(COL_PRIVATE, item.isPrivateMode() ? 1 : 0);
		values.put(COL_OLD_PATH, item.isPrivateMode() ? item.getOldPath() : null);
		values.put(COL_NEW_NAME, item.isPrivateMode() ? item.getNewName() : null);
		if (item.getDuration() > 0 || record == null) {
			values.put(COL_DURATION, item.getDuration());
		}
		if (record != null) {
			db().update(TABLE_MEDIA, values, COL_ID + " = ?", new String[]{String.valueOf(record.getId())});
			item.setId(record.getId());
			return false;
		}
		values.put(COL_IS_NEW, item.isNew() ? 1 : 0);
		values.put(COL_PLAY_TIME, item.getPlayTime());
		values.put(COL_TIME_STAMP, item.getTimeStamp());
		values.put(COL_SUB_INDEX, item.getSubTitleIndex());
		values.put(COL_SUB_PATH, item.getSubTitlePath());
		long id = db().insert(TABLE_MEDIA, null, values);
		if (id == -1) {
			return false;
		}
		item.setId(id);
		if (item.isNew() && item.getParent() != null) {
			ContentValues key = new ContentValues();
			key.put(COL_PATH, item.getParent());
			key.put(COL_IS_KEY, 1);
			db().insertWithOnConflict(TABLE_KEY_DIR, null, key, SQLiteDatabase.CONFLICT_REPLACE);
		}
		return true;
	}

	/**
	 * Records a play: the position (ms), now as last-played time, the subtitle choice; the file is
	 * no longer new. An item without a record (a URL, a file opened from another app) gets one;
	 * one that is not a local file gets no folder, so it shows only as history. Sets the item's
	 * play time and time stamp.
	 */
	public void savePlayRecord(FileListItem item, int playTime) {
		String path = item.getPath(null);
		if (TextUtils.isEmpty(path)) {
			return;
		}
		long now = System.currentTimeMillis();
		item.setPlayTime(playTime);
		item.setTimeStamp(now);
		ContentValues values = new ContentValues();
		values.put(COL_PLAY_TIME, playTime);
		values.put(COL_TIME_STAMP, now);
		values.put(COL_IS_NEW, 0);
		values.put(COL_SUB_INDEX, item.getSubTitleIndex());
		values.put(COL_SUB_PATH, item.getSubTitlePath());
		FileListItem record = find(item);
		if (record != null) {
			db().update(TABLE_MEDIA, values, COL_ID + " = ?", new String[]{String.valueOf(record.getId())});
			item.setId(record.getId());
			return;
		}
		String parent = item.getParent();
		if (parent == null && !item.isOnline() && !path.contains("://") && path.startsWith(File.separator)) {
			parent = new File(path).getParent();
		}
		values.put(COL_PATH, path);
		values.put(COL_NAME, item.getName());
		values.put(COL_PY_NAME, item.getName());
		values.put(COL_PARENT, parent);
		values.put(COL_SUFFIX, item.getSuffix());
		values.put(COL_FILE_TYPE, TextUtils.isEmpty(item.getFileType()) ? TYPE_VIDEO : item.getFileType());
		values.put(COL_FILE_SIZE, item.getFileSize());
		values.put(COL_DURATION, item.getDuration());
		values.put(COL_PRIVATE, 0);
		item.setId(db().insert(TABLE_MEDIA, null, values));
	}

	/**
	 * Removes the item's record (the file stays).
	 *
	 * @return true when a record was removed
	 */
	public boolean deleteItem(FileListItem item) {
		FileListItem record = find(item);
		return record != null && db().delete(TABLE_MEDIA, COL_ID + " = ?", new String[]{String.valueOf(record.getId())}) > 0;
	}

	/**
	 * Gives the item's record a new name (with extension, e.g. "clip.mp4"); unless the item is a
	 * cache item its path becomes its folder + the new name. The file itself is not touched.
	 *
	 * @return true when the record was changed
	 */
	public boolean renameItem(FileListItem item, String newName) {
		FileListItem record = find(item);
		if (record == null || TextUtils.isEmpty(newName)) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(COL_NAME, newName);
		values.put(COL_PY_NAME, newName);
		String folder = record.getParent() != null ? record.getParent() : new File(record.getPath(null)).getParent();
		if (!item.isCache() && folder != null) {
			String newPath = folder + File.separator + newName;
			String[] args = new String[]{newPath, String.valueOf(record.getId())};
			if (!record.isPrivateMode()) {
				// The rename replaced the file at the new path, so its record goes.
				db().delete(TABLE_MEDIA, COL_PATH + " = ? AND " + COL_ID + " != ?", args);
				values.put(COL_PATH, newPath);
			} else if (count("SELECT COUNT(*) FROM " + TABLE_MEDIA + " WHERE " + COL_PATH + " = ? AND " + COL_ID + " != ?", args) == 0) {
				// A private file's path is where it returns to; it moves only to a free place.
				values.put(COL_PATH, newPath);
			}
		}
		return db().update(TABLE_MEDIA, values, COL_ID + " = ?", new String[]{String.valueOf(record.getId())}) > 0;
	}

	/**
	 * Moves the item's file by its private flag: true moves it from its path into the private
	 * folder (stored under a new name, its place kept as old path); false moves the stored copy
	 * back to the record's path. The record and the item follow. On failure nothing changes and
	 * the item's flag is set back.
	 *
	 * @return true when the file was moved and the record updated (or already was in that state)
	 */
	public boolean updatePrivateMode(FileListItem item, Context context) {
		boolean toPrivate = item.isPrivateMode();
		FileListItem record = find(item);
		if (record != null && record.isPrivateMode() == toPrivate) {
			return true;
		}
		boolean moved = record != null && (toPrivate ? moveIn(item, record, context) : moveOut(item, record, context));
		if (!moved) {
			item.setPrivateMode(!toPrivate);
		}
		return moved;
	}

	private boolean moveIn(FileListItem item, FileListItem record, Context context) {
		File source = new File(record.getPath(null));
		if (!source.isFile()) {
			return false;
		}
		String folder = FileUtils.getPrivateFolder(context);
		String fileName = source.getName();
		String base = fileName.lastIndexOf('.') > 0 ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
		String storedName = base;
		File target = new File(folder + storedName + "." + FileUtils.FILE_EXTENSION);
		for (int i = 1; target.exists(); i++) {
			storedName = base + "_" + i;
			target = new File(folder + storedName + "." + FileUtils.FILE_EXTENSION);
		}
		if (!moveFile(source, target)) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(COL_PRIVATE, 1);
		values.put(COL_OLD_PATH, source.getAbsolutePath());
		values.put(COL_NEW_NAME, storedName);
		values.put(COL_IS_NEW, 0);
		db().update(TABLE_MEDIA, values, COL_ID + " = ?", new String[]{String.valueOf(record.getId())});
		item.setId(record.getId());
		item.setOldPath(source.getAbsolutePath());
		item.setNewName(storedName);
		return true;
	}

	private boolean moveOut(FileListItem item, FileListItem record, Context context) {
		File stored = new File(record.getPath(context));
		File target = new File(record.getPath(null));
		if (!stored.isFile() || target.exists()) {
			return false;
		}
		File folder = target.getParentFile();
		if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
			return false;
		}
		if (!moveFile(stored, target)) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(COL_PRIVATE, 0);
		values.putNull(COL_OLD_PATH);
		values.putNull(COL_NEW_NAME);
		values.put(COL_PARENT, target.getParent());
		db().update(TABLE_MEDIA, values, COL_ID + " = ?", new String[]{String.valueOf(record.getId())});
		item.setId(record.getId());
		item.setPath(target.getAbsolutePath());
		item.setParent(target.getParent());
		item.setOldPath(null);
		item.setNewName(null);
		return true;
	}

	/**
	 * Renames the file, or copies it and deletes the source when a rename cannot (another volume).
	 */
	private static boolean moveFile(File source, File target) {
		if (source.renameTo(target)) {
			return true;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[64 * 1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			LogUtil.info(TAG, "move failed: " + e.getMessage());
			target.delete();
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
		if (!source.delete()) {
			target.delete();
			return false;
		}
		return true;
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
				// nothing to do
			}
		}
	}

	/**
	 * Forgets every play: positions and last-played times are cleared, and records that were only
	 * history (URLs, no folder) are removed.
	 */
	public void clearHistory() {
		ContentValues values = new ContentValues();
		values.put(COL_TIME_STAMP, 0);
		values.put(COL_PLAY_TIME, 0);
		db().update(TABLE_MEDIA, values, COL_TIME_STAMP + " > 0 OR " + COL_PLAY_TIME + " > 0", null);
		db().delete(TABLE_MEDIA, COL_PARENT + " IS NULL", null);
	}

	/**
	 * Removes the records of one folder's files (not private ones) and its key-dir mark; the files
	 * stay on disk.
	 */
	public void deleteFolder(String path) {
		db().delete(TABLE_MEDIA, COL_PARENT + " = ? AND " + COL_PRIVATE + " = 0", new String[]{String.valueOf(path)});
		db().delete(TABLE_KEY_DIR, COL_PATH + " = ?", new String[]{String.valueOf(path)});
	}

	/**
	 * Marks a folder as seen: it is no longer a key dir and its files are no longer new.
	 */
	public void clearKeyDir(String path) {
		ContentValues key = new ContentValues();
		key.put(COL_IS_KEY, 0);
		db().update(TABLE_KEY_DIR, key, COL_PATH + " = ?", new String[]{String.valueOf(path)});
		ContentValues media = new ContentValues();
		media.put(COL_IS_NEW, 0);
		db().update(TABLE_MEDIA, media, COL_PARENT + " = ?", new String[]{String.valueOf(path)});
	}

	/**
	 * Follows a folder rename on disk: every record under oldPath (its files, its subfolders'
	 * files, private files that came from there) moves to the folder item's new path.
	 */
	public void update(String oldPath, FileListItem folderItem) {
		String newPath = folderItem.getPath(null);
		if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath) || oldPath.equals(newPath)) {
			return;
		}
		String prefix = oldPath + File.separator;
		String prefixLength = String.valueOf(prefix.length());
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			Cursor c = db.query(TABLE_MEDIA, new String[]{COL_ID, COL_PATH, COL_PARENT, COL_OLD_PATH},
					COL_PARENT + " = ? OR substr(" + COL_PARENT + ", 1, ?) = ? OR substr(" + COL_OLD_PATH + ", 1, ?) = ?",
					new String[]{oldPath, prefixLength, prefix, prefixLength, prefix}, null, null, null);
			try {
				while (c.moveToNext()) {
					ContentValues values = new ContentValues();
					values.put(COL_PATH, movePrefix(c.getString(1), oldPath, newPath));
					values.put(COL_PARENT, movePrefix(c.getString(2), oldPath, newPath));
					values.put(COL_OLD_PATH, movePrefix(c.getString(3), oldPath, newPath));
					db.update(TABLE_MEDIA, values, COL_ID + " = ?", new String[]{c.getString(0)});
				}
			} finally {
				c.close();
			}
			Cursor k = db.query(TABLE_KEY_DIR, new String[]{COL_PATH}, COL_PATH + " = ? OR substr(" + COL_PATH + ", 1, ?) = ?",
					new String[]{oldPath, prefixLength, prefix}, null, null, null);
			try {
				while (k.moveToNext()) {
					ContentValues values = new ContentValues();
					values.put(COL_PATH, movePrefix(k.getString(0), oldPath, newPath));
					db.updateWithOnConflict(TABLE_KEY_DIR, values, COL_PATH + " = ?", new String[]{k.getString(0)},
							SQLiteDatabase.CONFLICT_REPLACE);
				}
			} finally {
				k.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * "/a/b" or "/a/b/..." with oldPath "/a/b" becomes newPath or newPath + "/..."; others stay.
	 */
	private static String movePrefix(String value, String oldPath, String newPath) {
		if (value == null) {
			return null;
		}
		if (value.equals(oldPath)) {
			return newPath;
		}
		return value.startsWith(oldPath + File.separator) ? newPath + value.substring(oldPath.length()) : value;
	}

	/**
	 * After a scan of root: removes the records of files under root (not private, not history-only)
	 * that the scan did not find, because they vanished or no longer pass the scan's rules.
	 *
	 * @return the number of records removed
	 */
	public int removeMissing(String root, Collection<String> foundPaths) {
		String prefix = root.endsWith(File.separator) ? root : root + File.separator;
		List<String> ids = new ArrayList<String>();
		Cursor c = db().query(TABLE_MEDIA, new String[]{COL_ID, COL_PATH}, COL_PRIVATE + " = 0 AND " + COL_PARENT + " IS NOT NULL",
				null, null, null, null);
		try {
			while (c.moveToNext()) {
				String path = c.getString(1);
				if (path.startsWith(prefix) && !foundPaths.contains(path)) {
					ids.add(c.getString(0));
				}
			}
		} finally {
			c.close();
		}
		for (String id : ids) {
			db().delete(TABLE_MEDIA, COL_ID + " = ?", new String[]{id});
		}
		return ids.size();
	}

	// ------------------------------------------------------------------ extensions

	/**
	 * The extensions (without dot, lower case) the scan looks for with the given file type ("v"
	 * or "a"), sorted.
	 */
	public ArrayList<String> getExtensions(String type) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = db().query(TABLE_EXTENSION, new String[]{COL_EXT}, COL_TYPE + " = ?", new String[]{String.valueOf(type)},
				null, null, COL_EXT + " ASC");
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Adds an extension for a file type. The text is trimmed, lower-cased and loses leading dots
	 * (" .MP4" is "mp4").
	 *
	 * @return the new row id, or -1 when the extension is empty or already listed (for any type)
	 */
	public long insertExtension(String ext, String type) {
		String clean = ext == null ? "" : ext.trim().toLowerCase(Locale.US);
		while (clean.startsWith(".")) {
			clean = clean.substring(1);
		}
		if (clean.isEmpty() || TextUtils.isEmpty(type)
				|| count("SELECT COUNT(*) FROM " + TABLE_EXTENSION + " WHERE " + COL_EXT + " = ?", clean) > 0) {
			return -1L;
		}
		ContentValues values = new ContentValues();
		values.put(COL_EXT, clean);
		values.put(COL_TYPE, type);
		return db().insert(TABLE_EXTENSION, null, values);
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * The stored record of an item: by its id when it has one, else by its (recorded) path.
	 */
	private FileListItem find(FileListItem item) {
		List<FileListItem> found = null;
		if (item.getId() > 0) {
			found = query(COL_ID + " = ?", new String[]{String.valueOf(item.getId())}, null, "1");
		}
		String path = item.getPath(null);
		if ((found == null || found.isEmpty()) && path != null) {
			found = query(COL_PATH + " = ?", new String[]{path}, null, "1");
		}
		return found == null || found.isEmpty() ? null : found.get(0);
	}

	private int count(String sql, String... args) {
		Cursor c = db().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private List<FileListItem> query(String selection, String[] args, String orderBy, String limit) {
		ArrayList<FileListItem> items = new ArrayList<FileListItem>();
		String order = TextUtils.isEmpty(orderBy) ? SortType.SORT_BY_NAME.getOrderBy(true) : orderBy;
		Cursor c = db().query(TABLE_MEDIA, null, selection, args, null, null, order, limit);
		try {
			while (c.moveToNext()) {
				items.add(fromCursor(c));
			}
		} finally {
			c.close();
		}
		return items;
	}

	private static FileListItem fromCursor(Cursor c) {
		FileListItem item = new FileListItem();
		item.setId(c.getLong(c.getColumnIndexOrThrow(COL_ID)));
		item.setPath(c.getString(c.getColumnIndexOrThrow(COL_PATH)));
		item.setName(c.getString(c.getColumnIndexOrThrow(COL_NAME)));
		item.setPyName(c.getString(c.getColumnIndexOrThrow(COL_PY_NAME)));
		item.setParent(c.getString(c.getColumnIndexOrThrow(COL_PARENT)));
		item.setSuffix(c.getString(c.getColumnIndexOrThrow(COL_SUFFIX)));
		item.setFileType(c.getString(c.getColumnIndexOrThrow(COL_FILE_TYPE)));
		item.setFileSize(c.getLong(c.getColumnIndexOrThrow(COL_FILE_SIZE)));
		item.setDuration(c.getLong(c.getColumnIndexOrThrow(COL_DURATION)));
		item.setPlayTime(c.getInt(c.getColumnIndexOrThrow(COL_PLAY_TIME)));
		item.setTimeStamp(c.getLong(c.getColumnIndexOrThrow(COL_TIME_STAMP)));
		item.setModifiedTime(c.getLong(c.getColumnIndexOrThrow(COL_MODIFIED)));
		item.setNew(c.getInt(c.getColumnIndexOrThrow(COL_IS_NEW)) == 1);
		item.setPrivateMode(c.getInt(c.getColumnIndexOrThrow(COL_PRIVATE)) == 1);
		item.setOldPath(c.getString(c.getColumnIndexOrThrow(COL_OLD_PATH)));
		item.setNewName(c.getString(c.getColumnIndexOrThrow(COL_NEW_NAME)));
		item.setSubTitleIndex(c.getInt(c.getColumnIndexOrThrow(COL_SUB_INDEX)));
		item.setSubTitlePath(c.getString(c.getColumnIndexOrThrow(COL_SUB_PATH)));
		return item;
	}

	/**
	 * Creates the tables and lists the common video and audio extensions.
	 */
	private static class Helper extends SQLiteOpenHelper {

		Helper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_MEDIA + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COL_PATH + " TEXT NOT NULL UNIQUE, " + COL_NAME + " TEXT, " + COL_PY_NAME + " TEXT, "
					+ COL_PARENT + " TEXT, " + COL_SUFFIX + " TEXT, " + COL_FILE_TYPE + " TEXT, "
					+ COL_FILE_SIZE + " INTEGER DEFAULT 0, " + COL_DURATION + " INTEGER DEFAULT 0, "
					+ COL_PLAY_TIME + " INTEGER DEFAULT 0, " + COL_TIME_STAMP + " INTEGER DEFAULT 0, "
					+ COL_MODIFIED + " INTEGER DEFAULT 0, " + COL_IS_NEW + " INTEGER DEFAULT 0, "
					+ COL_PRIVATE + " INTEGER DEFAULT 0, " + COL_OLD_PATH + " TEXT, " + COL_NEW_NAME + " TEXT, "
					+ COL_SUB_INDEX + " INTEGER DEFAULT -1, " + COL_SUB_PATH + " TEXT)");
			db.execSQL("CREATE INDEX media_parent ON " + TABLE_MEDIA + " (" + COL_PARENT + ")");
			db.execSQL("CREATE TABLE " + TABLE_EXTENSION + " (" + COL_EXT + " TEXT PRIMARY KEY, " + COL_TYPE + " TEXT NOT NULL)");
			db.execSQL("CREATE TABLE " + TABLE_KEY_DIR + " (" + COL_PATH + " TEXT PRIMARY KEY, " + COL_IS_KEY + " INTEGER DEFAULT 0)");
			seed(db, VIDEO_EXTENSIONS, TYPE_VIDEO);
			seed(db, AUDIO_EXTENSIONS, "a");
		}

		private static void seed(SQLiteDatabase db, String[] extensions, String type) {
			for (String ext : extensions) {
				ContentValues values = new ContentValues();
				values.put(COL_EXT, ext);
				values.put(COL_TYPE, type);
				db.insert(TABLE_EXTENSION, null, values);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 1 is the only schema so far.
		}
	}
}
