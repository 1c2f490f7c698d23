/*
 * Holds an in-memory list of InterestNews items for a ListView and leaves drawing each row to
 * subclasses. getView always delegates to updateView, while clear and addAll change the list and
 * then notify the view so it redraws.
 */
package com.calbedor.tibetqs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calbedor.types.InterestNewsListEntity;

import java.util.ArrayList;

/**
 * 资讯列表的适配器基类：保存 InterestNews 列表，getView 交给 updateView 绘制每行。
 */
public abstract class InfoListAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<InterestNewsListEntity.InterestNews> mItems = new ArrayList<InterestNewsListEntity.InterestNews>();

	public InfoListAdapter(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public InterestNewsListEntity.InterestNews getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it changes when items are cleared and refilled.
		return position;
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public void addAll(ArrayList<InterestNewsListEntity.InterestNews> items) {
		// A null list adds nothing, but the view is still notified.
		if (items != null) {
			mItems.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return updateView(position, convertView, parent);
	}

	/**
	 * 绘制一行，子类覆盖
	 */
	protected View updateView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
