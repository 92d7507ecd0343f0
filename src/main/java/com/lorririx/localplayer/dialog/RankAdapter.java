/*
 * Supplies the sort-option labels to the sort popup's list. Each row's icon is chosen from the
 * popup's checkedStates entry at the same position. Rows are recycled, keeping their looked-up
 * views in a RankViewHolder stored in the row's tag.
 */
package com.lorririx.localplayer.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zhaopian.film.R;

/**
 * 内部辅助类，排序列表适配，一个Item：名字，图标
 */
class RankAdapter extends BaseAdapter{
	private String[] items;
	private Context context;
	final RankPopupWindow popup;
	
	public RankAdapter(RankPopupWindow popup, String[] items, Context context) {
		this.popup = popup;
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null label array gives an empty list instead of failing.
		return null == items ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankViewHolder holder;
		if (convertView == null){
			convertView = View.inflate(context, R.layout.item_list_rank, null);
			holder = new RankViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (RankViewHolder) convertView.getTag();
		}
		holder.name.setText(items[position]);
		int resId;
		// popup.checkedStates must be at least as long as items, or this index throws. An entry of
		// false shows the descending icon and true shows the ascending one.
		if (!popup.checkedStates[position]){
			resId = R.drawable.selector_sank_desc;
		}else {
			resId = R.drawable.selector_sank_asc;
		}
		holder.icon.setImageResource(resId);
		return convertView;
	}
}
