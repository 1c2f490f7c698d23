/*
 * Lists five fixed score labels, each with a checkbox, and tracks one selected row.
 * setCheckedPosition stores the pick and redraws the list, and getScore turns the zero-based
 * position into a score counted from 1.
 */
package com.calbedor.tibetqs.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calbedor.tibetqs.R;

public class ScoreAdapter extends BaseAdapter {
	private String[] datas = { "1分", "2分", "3分", "4分", "5分" };

	private Context mContext;
	/**
	 * -1 means nothing is picked, so getScore returns 0 until a row is chosen; picking position 2
	 * gives a score of 3.
	 */
	private int checked_position = -1;

	public ScoreAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return datas.length;
	}

	@Override
	public String getItem(int i) {
		return datas[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public void setCheckedPosition(int i) {
		this.checked_position = i;
		// Redraws the list so the old and new rows both update their check and colour.
		this.notifyDataSetChanged();
	}

	public int getScore() {
		return checked_position + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView != null)
			view = convertView;
		else
			view = LayoutInflater.from(mContext).inflate(R.layout.item_score,
					parent, false);

		TextView score = (TextView) view.findViewById(R.id.txt_score);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.score_check);

		score.setText(getItem(position));
		// Check state and colour are only set once a pick exists; the chosen row gets common_black
		// and all others tabbar_txt.
		if (checked_position > -1) {
			if (position == checked_position) {
				checkBox.setChecked(true);
				score.setTextColor(mContext.getResources().getColor(
						R.color.common_black));
			} else {
				checkBox.setChecked(false);
				score.setTextColor(mContext.getResources().getColor(
						R.color.tabbar_txt));
			}
		}
		return view;
	}
}
