package com.lorririx.localplayer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorririx.localplayer.callback.AdapterCallback;
import com.lorririx.smart.dl.domain.DownloadItem;
import com.zhaopian.film.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The download records with multi-select: each row shows the title, the size and state, and a
 * check box that selects the record. A change of the selection made in a row, or a cleared
 * selection, is reported with onAdapterCallback(0). The selection is the records' selecting flag.
 */
public class DownloadListAdapter extends BaseAdapter {

	private final Context context;
	private final AdapterCallback callback;
	private final List<DownloadItem> items = new ArrayList<DownloadItem>();

	public DownloadListAdapter(Context context, AdapterCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Shows these records (a null list shows none), keeping their selecting flags.
	 */
	public void setItems(List<DownloadItem> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	public List<DownloadItem> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DownloadItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	public boolean hasNoItems() {
		return items.isEmpty();
	}

	/**
	 * @return true while a selected record is still waiting or downloading: its files must not be
	 * renamed, moved or deleted yet
	 */
	public boolean isProcessing() {
		for (DownloadItem item : items) {
			int state = item.getDownloadState();
			if (item.isSelecting() && (state == DownloadItem.STATE_WAITING || state == DownloadItem.STATE_DOWNLOADING)) {
				return true;
			}
		}
		return false;
	}

	public void toggleSelected(DownloadItem item) {
		item.setSelecting(!item.isSelecting());
		notifyDataSetChanged();
		callback.onAdapterCallback(0);
	}

	/**
	 * Selects every record, or none when all are selected already.
	 */
	public void toggleSelectAll() {
		boolean select = !isAllSelected();
		for (DownloadItem item : items) {
			item.setSelecting(select);
		}
		notifyDataSetChanged();
	}

	public void clearSelection() {
		for (DownloadItem item : items) {
			item.setSelecting(false);
		}
		notifyDataSetChanged();
		callback.onAdapterCallback(0);
	}

	/**
	 * Drops the selected records from the list (not from the database).
	 */
	public void removeSelectedItems() {
		Iterator<DownloadItem> it = items.iterator();
		while (it.hasNext()) {
			if (it.next().isSelecting()) {
				it.remove();
			}
		}
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		int count = 0;
		for (DownloadItem item : items) {
			if (item.isSelecting()) {
				count++;
			}
		}
		return count;
	}

	public boolean isAllSelected() {
		return !items.isEmpty() && getSelectedCount() == items.size();
	}

	/**
	 * @return the first selected record, or null
	 */
	public DownloadItem getSelectedItem() {
		for (DownloadItem item : items) {
			if (item.isSelecting()) {
				return item;
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_download, null);
		}
		final DownloadItem item = items.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tv_download_title);
		TextView info = (TextView) convertView.findViewById(R.id.tv_download_info);
		CheckBox select = (CheckBox) convertView.findViewById(R.id.cb_download_select);
		String seq = item.getSeq();
		if (TextUtils.isEmpty(seq) || "1".equals(seq) || "0".equals(seq)) {
			title.setText(item.getTitle());
		} else {
			title.setText(context.getString(R.string.download_title_episode, item.getTitle(), seq));
		}
		info.setText(context.getString(R.string.download_info, sizeText(item), stateText(item.getDownloadState())));
		select.setChecked(item.isSelecting());
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSelected(item);
			}
		});
		return convertView;
	}

	private String sizeText(DownloadItem item) {
		String total = Formatter.formatFileSize(context, item.getTotalSize());
		if (item.getDownloadState() == DownloadItem.STATE_DONE) {
			return total;
		}
		return context.getString(R.string.download_progress_size, Formatter.formatFileSize(context, item.getDownloadedSize()), total);
	}

	private String stateText(int state) {
		switch (state) {
		case DownloadItem.STATE_DOWNLOADING:
			return context.getString(R.string.download_state_downloading);
		case DownloadItem.STATE_PAUSED:
			return context.getString(R.string.download_state_paused);
		case DownloadItem.STATE_DONE:
			return context.getString(R.string.download_state_done);
		case DownloadItem.STATE_ERROR:
			return context.getString(R.string.download_state_error);
		default:
			return context.getString(R.string.download_state_waiting);
		}
	}
}
