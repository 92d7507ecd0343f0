package com.lorririx.localplayer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorririx.localplayer.callback.AdapterCallback;
import com.lorririx.localplayer.fragment.LocalFilmFragment;
import com.lorririx.smart.dl.domain.DownloadItem;
import com.lorririx.smart.domain.FileListItem;
import com.lorririx.smart.domain.FolderListItem;
import com.zhaopian.film.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's folder list: one row per folder, plus the history and private entries that
 * LocalFilmFragment puts first. A row shows the name and the info text the fragment built (counts,
 * new files, last play), a "new" mark for a folder not opened yet (its selected flag), and a check
 * box that selects the row. One row at most is selected; every change is reported through
 * onAdapterCallback(position), or -1 when the selection was cleared.
 */
public class FileListAdapter extends BaseAdapter {
	private static final String TYPE_PRIVATE = "file_type_private";
	private static final String TYPE_HISTORY = "file_type_history";

	private final Context context;
	private final AdapterCallback callback;
	private final LayoutInflater inflater;
	private List<FileListItem> items = new ArrayList<FileListItem>();
	/** The last download played, shown on the history row while the history type is a download. */
	private DownloadItem lastDownload;
	private Integer historyType;
	private FileListItem selectedItem;

	public FileListAdapter(Context context, AdapterCallback callback) {
		this.context = context;
		this.callback = callback;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the rows. A selected row that is still listed stays selected (matched by its path, or
	 * by its type for the history and private entries); if it is gone the selection is cleared and
	 * -1 is reported.
	 *
	 * @param folderList   the folders, with the history and private entries already in place
	 * @param downloads    the download records; their counts are already in the download folder's
	 *                     info text, so the rows do not read them
	 * @param lastDownload the download played last, or null
	 * @param historyType  LocalFilmFragment.ACTION_DOWNLOAD when the history row shows lastDownload
	 */
	public void setData(List<FolderListItem> folderList, ArrayList<DownloadItem> downloads,
			DownloadItem lastDownload, Integer historyType) {
		List<FileListItem> rows = new ArrayList<FileListItem>();
		if (folderList != null) {
			for (FolderListItem folder : folderList) {
				if (folder.getFolderItem() != null) {
					rows.add(folder.getFolderItem());
				}
			}
		}
		this.items = rows;
		this.lastDownload = lastDownload;
		this.historyType = historyType;
		boolean lost = false;
		if (selectedItem != null) {
			FileListItem same = findSame(selectedItem);
			lost = same == null;
			selectedItem = same;
		}
		notifyDataSetChanged();
		if (lost) {
			callback.onAdapterCallback(-1);
		}
	}

	private FileListItem findSame(FileListItem old) {
		boolean special = TYPE_PRIVATE.equals(old.getFileType()) || TYPE_HISTORY.equals(old.getFileType());
		for (FileListItem item : items) {
			if (special ? TextUtils.equals(old.getFileType(), item.getFileType())
					: TextUtils.equals(old.getPath(context), item.getPath(context))) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The selected row's item, or null.
	 */
	public FileListItem getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Forgets the selected row without reporting it; the caller closes its bottom bar itself.
	 */
	public void clearSelection() {
		selectedItem = null;
	}

	/**
	 * Back to the idle state: no row selected, every check box drawn unchecked. Not reported, as the
	 * fragment calls it while closing its bottom bar.
	 */
	public void resetState() {
		clearSelection();
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.item_folder, parent, false);
		}
		final FileListItem item = items.get(position);
		TextView nameView = (TextView) view.findViewById(R.id.tv_folder_name);
		TextView infoView = (TextView) view.findViewById(R.id.tv_folder_info);
		TextView newView = (TextView) view.findViewById(R.id.tv_folder_new);
		CheckBox selectBox = (CheckBox) view.findViewById(R.id.cb_folder_select);

		String type = item.getFileType();
		if (TYPE_HISTORY.equals(type) && lastDownload != null
				&& LocalFilmFragment.ACTION_DOWNLOAD.equals(historyType)) {
			nameView.setText(lastDownload.getTitle());
			infoView.setText(lastDownload.getMediaInfo());
		} else {
			nameView.setText(item.getName());
			infoView.setText(item.getMediaInfo());
		}
		boolean folder = !TYPE_HISTORY.equals(type) && !TYPE_PRIVATE.equals(type);
		newView.setVisibility(folder && item.isSelected() ? View.VISIBLE : View.GONE);

		selectBox.setChecked(item == selectedItem);
		selectBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(item, position);
			}
		});
		return view;
	}

	private void toggle(FileListItem item, int position) {
		if (item == selectedItem) {
			selectedItem = null;
			notifyDataSetChanged();
			callback.onAdapterCallback(-1);
		} else {
			selectedItem = item;
			notifyDataSetChanged();
			callback.onAdapterCallback(position);
		}
	}
}
