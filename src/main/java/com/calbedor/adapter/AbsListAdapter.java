/*
 * Holds ListItem rows in one list that getCount, getItem and getItemId read and that clear and
 * addAll change. Subclasses give the row layout through getViewID and build each row in getView.
 * Callers must call notifyDataSetChanged after changing the list.
 */
package com.calbedor.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.calbedor.types.ListItem;

import java.util.ArrayList;
import java.util.Collection;

/**
 * ListItem 列表的适配器基类；子类给出行布局 getViewID() 并在 getView 中绑定数据
 */
public abstract class AbsListAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<ListItem> mItems = new ArrayList<ListItem>();

	public AbsListAdapter(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/** 行布局 */
	public abstract int getViewID();

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ListItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it changes whenever items are added or removed before
		// it.
		return position;
	}

	public void clear() {
		mItems.clear();
	}

	public void addAll(Collection<ListItem> items) {
		mItems.addAll(items);
	}
}
