/*
 * Generic adapter that holds a list of T and builds rows in one place. getView reuses the recycled
 * row or inflates getViewID() without attaching it to parent, then hands the row to updateView, so
 * subclasses only bind data. The list is changed through addAll, clear or getItemList, and the
 * caller notifies the adapter afterwards.
 */
package com.calbedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：保存数据列表，每行由 getViewID() 布局生成，再交给 updateView 绑定数据。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	private final Context mContext;
	private final List<T> mItemList = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Returns the backing list itself, so changes made through it show up in getCount and getItem.
	 */
	public List<T> getItemList() {
		return mItemList;
	}

	public void addAll(List<T> dataList) {
		// A null list is ignored rather than added.
		if (dataList != null) {
			mItemList.addAll(dataList);
		}
	}

	public void clear() {
		mItemList.clear();
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public T getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 每行的布局
	 */
	public abstract int getViewID();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(getViewID(), parent, false);
		// convertView is passed on as well, so updateView can tell a freshly inflated row (null)
		// from a recycled one.
		updateView(view, position, convertView, parent);
		return view;
	}

	/**
	 * 把第 position 项绑定到行 view 上，子类覆盖
	 */
	public void updateView(View view, int position, View convertView, ViewGroup parent) {
	}
}
