// Stands in for the player SDK's AssociatePlayerFragment (the renderer is not rebuilt).
package com.lorririx.smart.playsdk.fragment;

import android.text.TextUtils;

import com.lorririx.smart.domain.FileListItem;

import java.io.File;

/**
 * Plays what another app handed over (a file, content or http URI) or a typed URL. It records the
 * item when it has a real path: a file on the device, or the typed URL of an online item (so the
 * home history entry can play that URL again). An http URI's bare path names no file and is not
 * recorded.
 */
public class AssociatePlayerFragment extends BasePlayerFragment {

	@Override
	protected boolean shouldRecord(FileListItem item) {
		String path = item.getPath(getContext());
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		if (item.isOnline()) {
			return path.contains("://");
		}
		return new File(path).isFile();
	}
}
