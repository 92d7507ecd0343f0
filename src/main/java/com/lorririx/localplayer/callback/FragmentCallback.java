package com.lorririx.localplayer.callback;

/**
 * Lets a fragment ask its host activity for an action (1 = toggle the navigation drawer).
 */
public interface FragmentCallback {

	void onFragmentCallback(int flag);
}
