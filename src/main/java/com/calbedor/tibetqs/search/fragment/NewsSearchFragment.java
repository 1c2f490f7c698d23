/*
 * Reuses the news list for search results. setUrl stores the search address in the arguments,
 * showRefreshing reloads from the first page, and getRequestUrl swaps in the requested page index.
 */
package com.calbedor.tibetqs.search.fragment;

import android.os.Bundle;

import com.calbedor.tibetqs.fragment.InterestNewsListFragment;

/**
 * News search results: the news list of the search address set with setUrl (…/search/res/search?tabName=_news
 * &Searchword=…&PageIndex=0), paged through its PageIndex parameter. A row opens the news.
 */
public class NewsSearchFragment extends InterestNewsListFragment {

	/**
	 * Sets the search address; a later search then reloads through showRefreshing().
	 */
	public void setUrl(String url) {
		Bundle args = getArguments();
		if (args == null) {
			// A fragment created without arguments gets an empty Bundle here, so the address has
			// somewhere to be stored.
			args = new Bundle();
			setArguments(args);
		}
		args.putString(EXTRA_URL, url);
	}

	/**
	 * Shows the refresh indicator and loads the first page of the current search (the list's setRefreshing
	 * only shows the indicator).
	 */
	@Override
	public void showRefreshing() {
		super.showRefreshing();
		loadData(true);
	}

	@Override
	protected String getRequestUrl(int pageIndex) {
		// Strips every existing "&PageIndex=" value first, so "…&Searchword=a&PageIndex=0" with
		// page 2 becomes "…&Searchword=a&PageIndex=2" rather than carrying two indexes.
		String url = getUrl().replaceAll("&PageIndex=\\d*", "");
		return url + "&PageIndex=" + pageIndex;
	}
}
