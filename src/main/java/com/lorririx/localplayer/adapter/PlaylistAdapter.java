/*
 * Serves a list of text lines to a list view as one row per line, inflating a row only when no
 * recycled one is given and setting its text; a null list shows no rows.
 */
package com.lorririx.localplayer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zhaopian.film.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of an update's change log, one row each.
 */
public class PlaylistAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> lines;

	public PlaylistAdapter(Context context, List<String> lines) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.lines = lines == null ? new ArrayList<String>() : lines;
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public String getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable if the lines change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row only gets its text reset below.
			convertView = View.inflate(context, R.layout.item_changelog, null);
		}
		((TextView) convertView.findViewById(R.id.tv_changelog_line)).setText(lines.get(position));
		return convertView;
	}
}
