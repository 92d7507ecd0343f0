package com.lorririx.smart.scan.db;

/**
 * The orders a video list can be sorted in, as ORDER BY text over MediaDao's media table.
 */
public enum SortType {
	SORT_BY_NAME(MediaDao.COL_NAME + " COLLATE NOCASE"),
	SORT_BY_DURATION_ASC(MediaDao.COL_DURATION),
	SORT_BY_LAST_PLAYTIME(MediaDao.COL_TIME_STAMP),
	SORT_BY_FILE_SIZE(MediaDao.COL_FILE_SIZE);

	private final String column;

	SortType(String column) {
		this.column = column;
	}

	/**
	 * The ORDER BY text, ascending or descending; equal values fall back to the name, ascending.
	 * E.g. SORT_BY_FILE_SIZE.getOrderBy(false) gives "file_size DESC, name COLLATE NOCASE ASC".
	 */
	public String getOrderBy(boolean asc) {
		String order = column + (asc ? " ASC" : " DESC");
		if (this != SORT_BY_NAME) {
			order += ", " + SORT_BY_NAME.column + " ASC";
		}
		return order;
	}
}
