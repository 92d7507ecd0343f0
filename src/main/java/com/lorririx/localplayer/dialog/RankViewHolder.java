/*
 * Keeps the icon and label views of one sort row so RankAdapter can refill a recycled row without
 * looking them up again. One is created per inflated row and stored in its tag.
 */
package com.lorririx.localplayer.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhaopian.film.R;

/**
 * 内部辅助类(用来记住Item中的两个View)
 */
class RankViewHolder {
	final RankAdapter adapter;
	ImageView icon;
	TextView name;
	
	RankViewHolder(RankAdapter adapter, View view) {
		this.adapter = adapter;
		bindViews(view);
	}
	
	private void bindViews(View view) {
		icon = (ImageView) view.findViewById(R.id.iv_iv_rank_icon);
		name = (TextView) view.findViewById(R.id.tv_rank_name);
	}
}
