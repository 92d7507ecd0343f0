// Stands in for the player SDK's WebVideoFragment (the renderer is not rebuilt).
package com.lorririx.smart.playsdk.fragment;

import android.text.TextUtils;

import com.lorririx.smart.domain.WebItem;

/**
 * Plays a web video: its m3u8 playlist (for a download, the local "m3u8:" playlist), or its
 * StormBox address when it has no playlist.
 */
public class WebVideoFragment extends WebPlayerFragment {

	@Override
	protected String getPlayUrl(WebItem item) {
		return TextUtils.isEmpty(item.getHM3u8Url()) ? item.getStormBoxUrl() : item.getHM3u8Url();
	}
}
