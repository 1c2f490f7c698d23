/*
 * Lists documents fetched from the fragment's URL as icon, title, date and summary rows, and opens
 * a tapped item in NewsDetailActivity with its URL and the base class's title.
 */
package com.calbedor.tibetqs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.adapter.IconTitleDateSummaryAdapter;
import com.calbedor.fragment.DocumentListFragment;
import com.calbedor.tibetqs.activity.NewsDetailActivity;
import com.calbedor.types.ListItem;
import com.calbedor.view.TopBar;

public class InfoWithTopicsFragment extends DocumentListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected String getRequestUrl(int requestIndex) {
		// Every request index maps to the same URL.
		return getUrl();
	}

	@Override
	protected void updateTopBar(TopBar topbar) {
	}
	@Override
	public String getTitle() {
		return "";
	}
	@Override
	protected AbsListAdapter createAdapter() {
		return new IconTitleDateSummaryAdapter(getActivity());
	}
	@Override
	protected void onItemClick(ListItem item) {
		Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
		intent.putExtra("listitem", item);
		// super.getTitle() is used because this class's own getTitle returns an empty string.
		intent.putExtra("title", super.getTitle());
		intent.putExtra(NewsDetailActivity.EXTRA_URL, item.getUrl());
		startActivity(intent);
	}
}
