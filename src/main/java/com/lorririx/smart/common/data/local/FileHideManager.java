package com.lorririx.smart.common.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Remembers which home-list folders the user has opened, so the others can be marked as not yet
 * viewed. The paths are kept as a string set in SharedPreferences.
 */
public class FileHideManager {

	private static final String PREFS_NAME = "file_hide";
	private static final String KEY_VIEWED = "viewed_folders";

	private static FileHideManager instance;

	private final Context appContext;
	private final Set<String> viewed;

	private FileHideManager(Context appContext) {
		this.appContext = appContext;
		this.viewed = new HashSet<String>(prefs().getStringSet(KEY_VIEWED, new HashSet<String>()));
	}

	public static synchronized FileHideManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app) {
			instance = new FileHideManager(app);
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Replaces the viewed paths with the given ones (the viewed folders still listed), so folders
	 * that left the list are forgotten.
	 */
	public synchronized void saveViewed(List<String> paths) {
		viewed.clear();
		if (paths != null) {
			for (String path : paths) {
				if (path != null) {
					viewed.add(path);
				}
			}
		}
		store();
	}

	/**
	 * True when the folder was opened (and has stayed listed) since.
	 */
	public synchronized boolean isViewed(String path) {
		return path != null && viewed.contains(path);
	}

	/**
	 * Records a folder as opened; a null path (an entry with no folder) is ignored.
	 */
	public synchronized void addViewed(String path) {
		if (path != null && viewed.add(path)) {
			store();
		}
	}

	private void store() {
		prefs().edit().putStringSet(KEY_VIEWED, new HashSet<String>(viewed)).apply();
	}
}
