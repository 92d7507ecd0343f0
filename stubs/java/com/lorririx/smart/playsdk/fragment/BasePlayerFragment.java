// Stands in for the player SDK's BasePlayerFragment (the renderer is not rebuilt).
package com.lorririx.smart.playsdk.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.playsdk.callback.PlayerCallback;
import com.lorririx.smart.playsdk.util.TimeFormatter;
import com.lorririx.smart.scan.db.MediaDao;
import com.zhaopian.film.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The local player, without a renderer: it shows what would be played (title, path or URL, start
 * position, source and playlist size) and records the play of a local item in the media library,
 * so the home screen's history entry shows it. Arguments: "item" (FileListItem), "playTime" (ms),
 * "videoFileItems" (the playlist) and "from".
 */
public abstract class BasePlayerFragment extends Fragment {
	private boolean compressSoSuccess;
	private boolean menuShown;
	private TextView orientationView;
	private View menuView;

	/** The stand-in calls nothing back, so the host is not kept. */
	public void setPlayerCallback(PlayerCallback callback) {
	}

	/** Whether the decoder library was unpacked; shown on the screen. */
	public void setCompressSoSuccess(boolean success) {
		compressSoSuccess = success;
	}

	/** Whether this player keeps a history record of the item it plays. */
	protected abstract boolean shouldRecord(FileListItem item);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recorded once per start; a recreated fragment is the same play.
		Serializable item = getArguments() == null ? null : getArguments().getSerializable("item");
		if (savedInstanceState == null && item instanceof FileListItem && shouldRecord((FileListItem) item)) {
			MediaDao.getInstance(getContext()).savePlayRecord((FileListItem) item,
					getArguments().getInt("playTime", 0));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_player_standin, container, false);
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		Serializable item = args.getSerializable("item");
		if (item instanceof FileListItem) {
			FileListItem fileItem = (FileListItem) item;
			((TextView) view.findViewById(R.id.player_standin_title)).setText(fileItem.getName());
			((TextView) view.findViewById(R.id.player_standin_location)).setText(location(fileItem));
		}
		((TextView) view.findViewById(R.id.player_standin_position)).setText(
				getString(R.string.player_standin_position, TimeFormatter.format(args.getInt("playTime", 0))));
		ArrayList<Parcelable> playlist = args.getParcelableArrayList("videoFileItems");
		StringBuilder info = new StringBuilder();
		if (!TextUtils.isEmpty(args.getString("from"))) {
			info.append(getString(R.string.player_standin_from, args.getString("from")));
		}
		if (playlist != null) {
			info.append(info.length() > 0 ? "\n" : "").append(
					getString(R.string.player_standin_playlist, playlist.size()));
		}
		((TextView) view.findViewById(R.id.player_standin_info)).setText(info);
		((TextView) view.findViewById(R.id.player_standin_decoder)).setText(
				compressSoSuccess ? R.string.player_standin_so_ready : R.string.player_standin_so_missing);
		orientationView = (TextView) view.findViewById(R.id.player_standin_orientation);
		menuView = view.findViewById(R.id.player_standin_menu);
		showOrientation(getResources().getConfiguration());
		menuView.setVisibility(menuShown ? View.VISIBLE : View.GONE);
		return view;
	}

	/** An online item shows its URL, a local one its path. */
	private String location(FileListItem item) {
		Context context = getContext();
		String path = item.getPath(context);
		if ((item.isOnline() || TextUtils.isEmpty(path)) && !TextUtils.isEmpty(item.getUrl())) {
			return item.getUrl();
		}
		return path;
	}

	/** Follows a rotation the activity handled itself. */
	public void handleConfigurationChanged(Configuration newConfig) {
		showOrientation(newConfig);
	}

	private void showOrientation(Configuration config) {
		if (orientationView != null) {
			orientationView.setText(config.orientation == Configuration.ORIENTATION_LANDSCAPE
					? R.string.player_standin_landscape : R.string.player_standin_portrait);
		}
	}

	/** Back leaves the player. */
	public boolean onBackKeyDown() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
		return true;
	}

	/** The menu key shows or hides the player menu. */
	public boolean onMenuKeyDown() {
		menuShown = !menuShown;
		if (menuView != null) {
			menuView.setVisibility(menuShown ? View.VISIBLE : View.GONE);
		}
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		orientationView = null;
		menuView = null;
	}
}
