// Stands in for the player SDK's PlayerFragment (the renderer is not rebuilt).
package com.lorririx.smart.playsdk.fragment;

import com.lorririx.smart.domain.FileListItem;

/**
 * Plays an item of the media library; every item that is not a stream is recorded.
 */
public class PlayerFragment extends BasePlayerFragment {

	@Override
	protected boolean shouldRecord(FileListItem item) {
		return !item.isOnline();
	}
}
