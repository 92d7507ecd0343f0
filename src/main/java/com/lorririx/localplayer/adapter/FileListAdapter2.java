package com.lorririx.localplayer.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorririx.localplayer.callback.AdapterCallback;
import com.lorririx.localplayer.callback.DeleteFileTask;
import com.lorririx.localplayer.playback.TimeFormatUtil;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.playsdk.util.TimeFormatter;
import com.zhaopian.film.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of videos (a folder's, or the private ones) with multiple selection. The selection is the
 * items' selected flag, which the screens read too. A row shows the name and size, duration and
 * last play time, and a check box that toggles the row; every change of the selection made here is
 * reported with onAdapterCallback(0).
 */
public class FileListAdapter2 extends BaseAdapter {
	private final Context context;
	private final AdapterCallback callback;
	private final LayoutInflater inflater;
	private List<FileListItem> items = new ArrayList<FileListItem>();

	public FileListAdapter2(Context context, AdapterCallback callback) {
		this.context = context;
		this.callback = callback;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list with a fresh query result. Items that were selected before (same path)
	 * stay selected, so a re-sort or a resume keeps the selection.
	 */
	public void setData(List<FileListItem> data) {
		Set<String> selectedPaths = new HashSet<String>();
		for (FileListItem item : items) {
			if (item.isSelected()) {
				selectedPaths.add(item.getPath(context));
			}
		}
		items = data == null ? new ArrayList<FileListItem>() : new ArrayList<FileListItem>(data);
		for (FileListItem item : items) {
			item.setSelected(selectedPaths.contains(item.getPath(context)));
		}
		notifyDataSetChanged();
	}

	/**
	 * The items shown, in order (the adapter's own list).
	 */
	public List<FileListItem> getItems() {
		return items;
	}

	/**
	 * True while files are being deleted, when the selection must not be acted on.
	 */
	public boolean isBusy() {
		return DeleteFileTask.isRunning();
	}

	public int getSelectedCount() {
		int count = 0;
		for (FileListItem item : items) {
			if (item.isSelected()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The first selected item (the one, when rename is offered), or null.
	 */
	public FileListItem getSelectedItem() {
		for (FileListItem item : items) {
			if (item.isSelected()) {
				return item;
			}
		}
		return null;
	}

	public boolean isListEmpty() {
		return items.isEmpty();
	}

	public boolean isAllSelected() {
		return !items.isEmpty() && getSelectedCount() == items.size();
	}

	public void toggleSelect(FileListItem item) {
		item.setSelected(!item.isSelected());
		selectionChanged();
	}

	/**
	 * Selects every item, or none when all were selected. Not reported: the caller redraws its bar.
	 */
	public void toggleSelectAll() {
		boolean select = !isAllSelected();
		for (FileListItem item : items) {
			item.setSelected(select);
		}
		notifyDataSetChanged();
	}

	/**
	 * Unselects every item (leaving selection mode).
	 */
	public void cancelSelect() {
		for (FileListItem item : items) {
			item.setSelected(false);
		}
		selectionChanged();
	}

	/**
	 * Takes the selected items out of the list (after they were deleted, moved or dropped).
	 */
	public void removeSelected() {
		List<FileListItem> kept = new ArrayList<FileListItem>();
		for (FileListItem item : items) {
			if (!item.isSelected()) {
				kept.add(item);
			}
		}
		items = kept;
		selectionChanged();
	}

	private void selectionChanged() {
		notifyDataSetChanged();
		callback.onAdapterCallback(0);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.item_video, parent, false);
		}
		final FileListItem item = items.get(position);
		((TextView) view.findViewById(R.id.tv_video_name)).setText(item.getName());
		((TextView) view.findViewById(R.id.tv_video_info)).setText(buildInfo(item));
		CheckBox selectBox = (CheckBox) view.findViewById(R.id.cb_video_select);
		selectBox.setChecked(item.isSelected());
		selectBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSelect(item);
			}
		});
		return view;
	}

	/**
	 * For example "12 MB  01:02:03  Played today 19:34".
	 */
	private String buildInfo(FileListItem item) {
		StringBuilder info = new StringBuilder();
		info.append(Formatter.formatShortFileSize(context, item.getFileSize()));
		info.append("  ").append(TimeFormatter.format((int) item.getDuration()));
		if (item.getTimeStamp() > 0) {
			info.append("  ").append(context.getString(R.string.video_last_played,
					TimeFormatUtil.formatRelativeTime(context, item.getTimeStamp(), null)));
		}
		return info.toString();
	}
}
