package com.lorririx.localplayer.callback;

/**
 * Progress of a delete task. Both methods are called on the task's own thread.
 */
public interface DeleteCallback {

	/**
	 * The task has started deleting.
	 */
	void onDeling();

	/**
	 * The task has finished.
	 *
	 * @param msgId string resource id of the result to show, R.string.local_file_del_fail when a
	 *              file could not be deleted
	 */
	void onDelCallback(int msgId);
}
