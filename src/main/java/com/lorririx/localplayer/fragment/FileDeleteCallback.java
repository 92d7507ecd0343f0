package com.lorririx.localplayer.fragment;

import com.lorririx.localplayer.callback.DeleteCallback;
import com.zhaopian.film.R;

/**
 * Passes FileDeleteTask's progress to LocalFilmFragment. FileDeleteTask reports the number of files
 * it deleted; the fragment's DeleteHandler shows a string resource like every other delete result,
 * so the count becomes R.string.local_file_del_success (at least one file) or
 * R.string.local_file_del_fail (none).
 */
public class FileDeleteCallback implements DeleteCallback {
	private final LocalFilmFragment fragment;

	public FileDeleteCallback(LocalFilmFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDeling() {
		fragment.onDeling();
	}

	/**
	 * @param deletedCount number of files FileDeleteTask deleted
	 */
	@Override
	public void onDelCallback(int deletedCount) {
		fragment.onDelCallback(deletedCount > 0 ? R.string.local_file_del_success : R.string.local_file_del_fail);
	}
}
