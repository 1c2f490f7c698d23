/*
 * Adds no behaviour: the constructor only passes the context to InfoListAdapter, which supplies
 * the item list, clear, addAll and row drawing.
 */
package com.calbedor.tibetqs.search.adapter;

import android.content.Context;

import com.calbedor.tibetqs.adapter.InfoListAdapter;

/**
 * List adapter over InterestNews items for the search screens: the news lists' adapter base, whose
 * subclasses bind one row in updateView.
 */
public abstract class BaseSearchListAdapter extends InfoListAdapter {

    public BaseSearchListAdapter(Context context) {
        super(context);
    }
}
