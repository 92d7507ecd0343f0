package com.lorririx.localplayer.callback;

/**
 * Reports a change of an adapter's selection to its screen. The folder list passes the selected
 * position (-1 when the selection was cleared); the video lists pass 0 for "the selection changed".
 */
public interface AdapterCallback {

	void onAdapterCallback(int which);
}
