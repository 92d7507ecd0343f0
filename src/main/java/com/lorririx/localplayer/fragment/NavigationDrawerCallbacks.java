package com.lorririx.localplayer.fragment;

/**
 * Implemented by the activity that hosts NavigationDrawerFragment.
 */
public interface NavigationDrawerCallbacks {

	/**
	 * A drawer row was tapped; called while the drawer is still open.
	 *
	 * @param position row position, 0..4
	 */
	void onNavigationDrawerItemSelected(int position);
}
