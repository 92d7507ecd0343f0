/*
 * Stores download records and their per-file rows in SQLite through one shared helper per
 * application context. Every read goes through query, which loads matching records in _id order
 * and then attaches each record's file rows from getChildItems; readItem maps the columns onto the
 * item by name. saveItem writes a record and replaces its file rows in one transaction, then gives
 * the new database ids back to the item and its children. The column names in onCreate, readItem
 * and saveItem must stay in step, and a schema change needs DB_VERSION raised.
 */
package com.lorririx.smart.dl.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorririx.smart.dl.domain.ChildDownloadItem;
import com.lorririx.smart.dl.domain.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The download records (table downloads) and their files (table download_files). Every method is
 * synchronized, since the download threads write while the screens read.
 */
public class DownloadDatabase extends SQLiteOpenHelper {

	private static final String DB_NAME = "downloads.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which discards every stored record.
	 */
	private static final int DB_VERSION = 1;
	private static final String T_ITEM = "downloads";
	private static final String T_FILE = "download_files";

	/**
	 * Cached helper, swapped for a new one when a caller from a different application context
	 * asks.
	 */
	private static DownloadDatabase instance;
	/**
	 * Kept only so getInstance can tell whether the cached helper belongs to the caller's
	 * application.
	 */
	private final Context appContext;

	/**
	 * @return the one database of the application (a new application, as in each test run, gets
	 * its own)
	 */
	public static synchronized DownloadDatabase getInstance(Context context) {
		// The application context keeps the cached helper from holding an Activity, and it lets
		// callers from any screen of one app compare equal.
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app) {
			instance = new DownloadDatabase(app);
		}
		return instance;
	}

	private DownloadDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		appContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One row per download record. readItem looks each column up by name, so column order here
		// does not matter. time_stamp and play_time hold the play history that clearRecords
		// resets.
		db.execSQL("CREATE TABLE " + T_ITEM + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, http_url TEXT, title TEXT,"
				+ " seq TEXT, download_type INTEGER, package_name TEXT, file_dir TEXT, aid TEXT, duration INTEGER,"
				+ " create_time INTEGER, site TEXT, channel_type INTEGER, has INTEGER, three_d INTEGER,"
				+ " mainpart_start INTEGER, mainpart_end INTEGER, apk_install_type INTEGER, apk_download_type INTEGER,"
				+ " state INTEGER, downloaded_size INTEGER, total_size INTEGER, time_stamp INTEGER, play_time INTEGER)");
		// item_id points at downloads._id but has no foreign key, so saveItem, deleteItem and
		// deleteAll remove file rows themselves. seq sets the order in which getChildItems returns
		// a record's files.
		db.execSQL("CREATE TABLE " + T_FILE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, seq INTEGER,"
				+ " url TEXT, path TEXT, file_name TEXT, downloaded_size INTEGER, total_size INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade from any older version loses all records and file rows, because both tables
		// are dropped before onCreate builds them again.
		db.execSQL("DROP TABLE IF EXISTS " + T_ITEM);
		db.execSQL("DROP TABLE IF EXISTS " + T_FILE);
		onCreate(db);
	}

	/**
	 * @return the video downloads (apk downloads are left out), oldest first, each with its files
	 */
	public synchronized ArrayList<DownloadItem> getDownloadItems() {
		// TYPE_APK is 1, so the filter is "download_type != ?" with {"1"}. Video rows (0) and any
		// other type pass.
		return query("download_type != ?", new String[]{String.valueOf(DownloadItem.TYPE_APK)});
	}

	/**
	 * @return the record of any type downloading this url (seq as given), or null
	 */
	public synchronized DownloadItem findItem(String httpUrl, String seq) {
		// Returns before the query, so a null url is never bound as an argument.
		if (httpUrl == null) {
			return null;
		}
		ArrayList<DownloadItem> items = query("http_url = ? AND seq = ?", new String[]{httpUrl, String.valueOf(seq)});
		// When several rows share the url and seq, the one with the lowest _id, the oldest, is
		// returned.
		return items.isEmpty() ? null : items.get(0);
	}

	/**
	 * @return the records in the given download states (any type), e.g. the unfinished ones
	 */
	public synchronized ArrayList<DownloadItem> getItemsInState(int... states) {
		// Example: getItemsInState(1, 2) builds "state IN (?,?)" with args {"1", "2"}. The values
		// are bound as arguments, never spliced into the SQL text.
		StringBuilder where = new StringBuilder("state IN (");
		String[] args = new String[states.length];
		for (int i = 0; i < states.length; i++) {
			where.append(i == 0 ? "?" : ",?");
			args[i] = String.valueOf(states[i]);
		}
		return query(where.append(")").toString(), args);
	}

	/**
	 * Returns an empty list, never null, when nothing matches.
	 */
	private ArrayList<DownloadItem> query(String where, String[] args) {
		ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
		SQLiteDatabase db = getReadableDatabase();
		// Null columns selects all of them. Ordering by the AUTOINCREMENT _id gives insertion
		// order, oldest first.
		Cursor c = db.query(T_ITEM, null, where, args, null, null, "_id ASC");
		try {
			while (c.moveToNext()) {
				items.add(readItem(c));
			}
		} finally {
			// Closing in finally releases the cursor even when readItem throws, for example on a
			// missing column.
			c.close();
		}
		// Children load only after the record cursor is closed, so just one cursor is open at a
		// time. Each record costs one more query.
		for (DownloadItem item : items) {
			item.setChildTasks(getChildItems(item.getId()));
		}
		return items;
	}

	/**
	 * @return the files of the record with this id, by seq
	 */
	private List<ChildDownloadItem> getChildItems(long itemId) {
		List<ChildDownloadItem> children = new ArrayList<ChildDownloadItem>();
		Cursor c = getReadableDatabase().query(T_FILE, null, "item_id = ?", new String[]{String.valueOf(itemId)},
				null, null, "seq ASC");
		try {
			while (c.moveToNext()) {
				ChildDownloadItem child = new ChildDownloadItem();
				child.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
				child.setSeq(c.getInt(c.getColumnIndexOrThrow("seq")));
				child.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
				child.setPath(c.getString(c.getColumnIndexOrThrow("path")));
				child.setFileName(c.getString(c.getColumnIndexOrThrow("file_name")));
				child.setDownloadedSize(c.getInt(c.getColumnIndexOrThrow("downloaded_size")));
				child.setTotalSize(c.getInt(c.getColumnIndexOrThrow("total_size")));
				children.add(child);
			}
		} finally {
			c.close();
		}
		return children;
	}

	private DownloadItem readItem(Cursor c) {
		// The type goes to the constructor first. fileType, mediaInfo and selecting have no
		// column, so they keep their defaults.
		DownloadItem item = new DownloadItem(c.getInt(c.getColumnIndexOrThrow("download_type")));
		item.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
		item.setHttpUrl(c.getString(c.getColumnIndexOrThrow("http_url")));
		item.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
		item.setSeq(c.getString(c.getColumnIndexOrThrow("seq")));
		item.setPackageName(c.getString(c.getColumnIndexOrThrow("package_name")));
		item.setFileDir(c.getString(c.getColumnIndexOrThrow("file_dir")));
		item.setAid(c.getString(c.getColumnIndexOrThrow("aid")));
		item.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
		item.setCreateTime(c.getLong(c.getColumnIndexOrThrow("create_time")));
		item.setSite(c.getString(c.getColumnIndexOrThrow("site")));
		item.setChannelType(c.getInt(c.getColumnIndexOrThrow("channel_type")));
		item.setHas(c.getInt(c.getColumnIndexOrThrow("has")));
		item.setThreeDVideoFlag(c.getInt(c.getColumnIndexOrThrow("three_d")));
		item.setMainpartStart(c.getInt(c.getColumnIndexOrThrow("mainpart_start")));
		item.setMainpartEnd(c.getInt(c.getColumnIndexOrThrow("mainpart_end")));
		item.setApkInstallType(c.getInt(c.getColumnIndexOrThrow("apk_install_type")));
		item.setApkDownloadType(c.getInt(c.getColumnIndexOrThrow("apk_download_type")));
		item.setDownloadState(c.getInt(c.getColumnIndexOrThrow("state")));
		item.setDownloadedSize(c.getInt(c.getColumnIndexOrThrow("downloaded_size")));
		item.setTotalSize(c.getInt(c.getColumnIndexOrThrow("total_size")));
		item.setTimeStamp(c.getLong(c.getColumnIndexOrThrow("time_stamp")));
		item.setPlayTime(c.getInt(c.getColumnIndexOrThrow("play_time")));
		return item;
	}

	/**
	 * Inserts the record (id 0) or updates it (its id), and stores its files in place of the old
	 * ones. The new ids are set on the item and its children.
	 */
	public synchronized void saveItem(DownloadItem item) {
		ContentValues v = new ContentValues();
		v.put("http_url", item.getHttpUrl());
		v.put("title", item.getTitle());
		v.put("seq", item.getSeq());
		v.put("download_type", item.getDownloadType());
		v.put("package_name", item.getPackageName());
		v.put("file_dir", item.getFileDir());
		v.put("aid", item.getAid());
		v.put("duration", item.getDuration());
		v.put("create_time", item.getCreateTime());
		v.put("site", item.getSite());
		v.put("channel_type", item.getChannelType());
		v.put("has", item.getHas());
		v.put("three_d", item.getThreeDVideoFlag());
		v.put("mainpart_start", item.getMainpartStart());
		v.put("mainpart_end", item.getMainpartEnd());
		v.put("apk_install_type", item.getApkInstallType());
		v.put("apk_download_type", item.getApkDownloadType());
		v.put("state", item.getDownloadState());
		v.put("downloaded_size", item.getDownloadedSize());
		v.put("total_size", item.getTotalSize());
		v.put("time_stamp", item.getTimeStamp());
		v.put("play_time", item.getPlayTime());
		SQLiteDatabase db = getWritableDatabase();
		// The record and its file rows change together. If anything throws,
		// setTransactionSuccessful is skipped and endTransaction rolls everything back.
		db.beginTransaction();
		try {
			String[] id = new String[]{String.valueOf(item.getId())};
			// An id of 0 means the record was never stored. A nonzero id whose row is gone makes
			// update affect 0 rows, so the record is inserted again. Example: for an item with id
			// 7 whose row was deleted, the insert hands out a fresh _id, because AUTOINCREMENT
			// never reuses 7.
			if (item.getId() == 0 || db.update(T_ITEM, v, "_id = ?", id) == 0) {
				item.setId(db.insert(T_ITEM, null, v));
				// The shared args array is updated so the delete and the child inserts below use
				// the new id.
				id[0] = String.valueOf(item.getId());
			}
			// File rows are replaced rather than updated, so the children get new ids on every
			// save.
			db.delete(T_FILE, "item_id = ?", id);
			for (ChildDownloadItem child : item.getChildTasks()) {
				ContentValues cv = new ContentValues();
				cv.put("item_id", item.getId());
				cv.put("seq", child.getSeq());
				cv.put("url", child.getUrl());
				cv.put("path", child.getPath());
				cv.put("file_name", child.getFileName());
				cv.put("downloaded_size", child.getDownloadedSize());
				cv.put("total_size", child.getTotalSize());
				// insert returns the new row id, which the child keeps.
				child.setId(db.insert(T_FILE, null, cv));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes the record and its file rows (not the files on disk).
	 */
	public synchronized void deleteItem(DownloadItem item) {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = new String[]{String.valueOf(item.getId())};
		// File rows go first. The two deletes are not in a transaction.
		db.delete(T_FILE, "item_id = ?", args);
		db.delete(T_ITEM, "_id = ?", args);
	}

	/**
	 * Removes every record.
	 */
	public synchronized void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(T_FILE, null, null);
		db.delete(T_ITEM, null, null);
	}

	/**
	 * Clears the play history of every download (last played time and position).
	 */
	public synchronized void clearRecords() {
		ContentValues v = new ContentValues();
		v.put("time_stamp", 0);
		v.put("play_time", 0);
		// A null where clause touches every row. Only the two play-history columns change.
		getWritableDatabase().update(T_ITEM, v, null, null);
	}
}
