package com.lorririx.localplayer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zhaopian.film.R;

import java.util.ArrayList;

/**
 * The file extensions the media library scans for one file type ("v" video, "a" audio): a row
 * shows ".ext" and the type's name.
 */
public class ExtensionAdapter extends BaseAdapter {
	private final Activity activity;
	private ArrayList<String> extensions;
	private final String fileType;

	public ExtensionAdapter(Activity activity, ArrayList<String> extensions, String fileType) {
		this.activity = activity;
		this.extensions = extensions == null ? new ArrayList<String>() : extensions;
		this.fileType = fileType;
	}

	/**
	 * Shows a new list (after an extension was added).
	 */
	public void updateList(ArrayList<String> list) {
		extensions = list == null ? new ArrayList<String>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return extensions.size();
	}

	@Override
	public Object getItem(int position) {
		return extensions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_extension, parent, false);
		}
		((TextView) view.findViewById(R.id.tv_extension_name)).setText(
				activity.getString(R.string.extension_item, extensions.get(position)));
		((TextView) view.findViewById(R.id.tv_extension_type)).setText(
				"a".equals(fileType) ? R.string.audio : R.string.video);
		return view;
	}
}
