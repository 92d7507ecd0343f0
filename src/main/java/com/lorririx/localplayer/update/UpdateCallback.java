package com.lorririx.localplayer.update;

/**
 * The outcome of a version check (VersionCheckTask), on the main thread.
 */
public interface UpdateCallback {

	/**
	 * The server offers a newer version than the installed one.
	 */
	void onDataSuccess(PlayerInfo info);

	/**
	 * The update info could not be fetched or read.
	 */
	void onDataFailed();

	/**
	 * The installed version is the offered one or newer.
	 */
	void onNoUpdateNeeded();
}
