/*
 * Inflates a grid of channel titles. setData copies channels into mChannels, which the inner
 * adapter reads. setCurrentTitle marks which cell is drawn selected. A tap selects that cell and
 * sends a broadcast. Selection is matched by title string, so two channels with the same title
 * both show as selected.
 */
package com.calbedor.tibetqs.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.tibetqs.R;
import com.calbedor.types.Channel;

import java.util.ArrayList;

/**
 * Category switcher: one cell per sibling category. A pick is broadcast with the picked channel
 * ("tabitem") and an empty filter ("params"), since the old category's filter does not apply to
 * the new one.
 */
public class TypeView extends LinearLayout {
	/**
	 * This is the view's own list, cleared and refilled by setData, so later edits to the caller's
	 * list reach the grid only through another setData call.
	 */
	private ArrayList<Channel> mChannels = new ArrayList<Channel>();
	private String mCurrentTitle;
	private TypeAdapter mAdapter;

	public TypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.pop_convenience_type, this, true);
		GridView grid = (GridView) findViewById(R.id.type_grid);
		mAdapter = new TypeAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mChannels directly, which holds because the adapter's count
				// is its size.
				Channel channel = mChannels.get(position);
				setCurrentTitle(channel.getTitle());
				Intent intent = new Intent();
				intent.setAction("com.calbedor.mobileapp.action.category_changed");
				intent.putExtra("tabitem", channel);
				// The same broadcast also marks the tapped cell through setCurrentTitle above, so
				// the grid updates before listeners react.
				intent.putExtra("params", "");
				getContext().sendBroadcast(intent);
			}
		});
	}

	public void setData(ArrayList<Channel> channels) {
		// A null argument empties the grid instead of failing.
		mChannels.clear();
		if (channels != null) {
			mChannels.addAll(channels);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Marks the category with this title as the current one.
	 */
	public void setCurrentTitle(String title) {
		mCurrentTitle = title;
		mAdapter.notifyDataSetChanged();
	}

	private class TypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mChannels.size();
		}

		@Override
		public Channel getItem(int position) {
			return mChannels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) (convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.item_convenience_type, parent, false));
			String title = getItem(position).getTitle();
			view.setText(title);
			// setSelected runs on every bind, so a recycled convertView never keeps a stale
			// highlight. A null title never shows as selected.
			view.setSelected(title != null && title.equals(mCurrentTitle));
			return view;
		}
	}
}
