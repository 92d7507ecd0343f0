// Stands in for the player SDK's WebPlayerFragment (the renderer is not rebuilt).
package com.lorririx.smart.playsdk.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorririx.smart.dl.database.DownloadDatabase;
import com.lorririx.smart.dl.domain.DownloadItem;
import com.lorririx.smart.domain.WebItem;
import com.lorririx.smart.playsdk.callback.PlayerCallback;
import com.lorririx.smart.playsdk.util.TimeFormatter;
import com.zhaopian.film.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The web player, without a renderer: it shows the WebItem's album title, the URL it would play
 * and the start position, and records the play of a download on its record in DownloadDatabase,
 * so the home screen's history entry and the "last played" sort show it. Arguments: "item"
 * (WebItem), "playTime" (ms), "videoFileItems" (the download records).
 */
public abstract class WebPlayerFragment extends Fragment {
	private boolean compressSoReady;
	private TextView orientationView;

	/** The stand-in calls nothing back, so the host is not kept. */
	public void setPlayerCallback(PlayerCallback callback) {
	}

	/** Whether the decoder library was unpacked; shown on the screen. */
	public void setCompressSoReady(boolean ready) {
		compressSoReady = ready;
	}

	/** The address this player would open for the item. */
	protected abstract String getPlayUrl(WebItem item);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recorded once per start; a recreated fragment is the same play.
		Bundle args = getArguments();
		if (savedInstanceState == null && args != null && args.getSerializable("item") instanceof WebItem) {
			recordDownloadPlay((WebItem) args.getSerializable("item"), args.getParcelableArrayList("videoFileItems"),
					args.getInt("playTime", 0));
		}
	}

	/** Stamps the record of the download stored in the item's folder: played now, from playTime. */
	private void recordDownloadPlay(WebItem item, ArrayList<Parcelable> downloads, int playTime) {
		if (downloads == null || item.getParent() == null) {
			return;
		}
		DownloadDatabase database = DownloadDatabase.getInstance(getContext());
		for (Parcelable entry : downloads) {
			if (entry instanceof DownloadItem && item.getParent().equals(((DownloadItem) entry).getFileDir())) {
				DownloadItem download = (DownloadItem) entry;
				DownloadItem record = database.findItem(download.getHttpUrl(), download.getSeq());
				if (record != null) {
					record.setTimeStamp(System.currentTimeMillis());
					record.setPlayTime(playTime);
					database.saveItem(record);
				}
				return;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_player_standin, container, false);
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		Serializable item = args.getSerializable("item");
		if (item instanceof WebItem) {
			WebItem webItem = (WebItem) item;
			((TextView) view.findViewById(R.id.player_standin_title)).setText(webItem.getAlbumTitle());
			((TextView) view.findViewById(R.id.player_standin_location)).setText(getPlayUrl(webItem));
		}
		((TextView) view.findViewById(R.id.player_standin_position)).setText(
				getString(R.string.player_standin_position, TimeFormatter.format(args.getInt("playTime", 0))));
		if (args.getString("from") != null) {
			((TextView) view.findViewById(R.id.player_standin_info)).setText(
					getString(R.string.player_standin_from, args.getString("from")));
		}
		((TextView) view.findViewById(R.id.player_standin_decoder)).setText(
				compressSoReady ? R.string.player_standin_so_ready : R.string.player_standin_so_missing);
		orientationView = (TextView) view.findViewById(R.id.player_standin_orientation);
		handleConfigurationChanged(getResources().getConfiguration());
		return view;
	}

	/** Follows a rotation the activity handled itself. */
	public void handleConfigurationChanged(Configuration newConfig) {
		if (orientationView != null) {
			orientationView.setText(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
					? R.string.player_standin_landscape : R.string.player_standin_portrait);
		}
	}

	/** Back leaves the player. */
	public void handleBackKey() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		orientationView = null;
	}
}
