package com.calbedor.tibetqs.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calbedor.types.InterestNewsListEntity;

import java.util.ArrayList;

/**
 * List adapter over InterestNews items: subclasses bind one row in updateView.
 */
public abstract class BaseSearchListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<InterestNewsListEntity.InterestNews> mItems = new ArrayList<InterestNewsListEntity.InterestNews>();

    public BaseSearchListAdapter(Context context) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return updateView(position, convertView, parent);
    }

    protected abstract View updateView(int position, View convertView, ViewGroup parent);

    public void clear() {
        mItems.clear();
    }

    public void addAll(ArrayList<InterestNewsListEntity.InterestNews> items) {
        mItems.addAll(items);
    }
}
