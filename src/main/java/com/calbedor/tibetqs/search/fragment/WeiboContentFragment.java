package com.calbedor.tibetqs.search.fragment;

import com.calbedor.tibetqs.fragment.CommentListFragment;

/**
 * A Weibo post's comments (WeiboContentActivity): the comment list of the topic in the argument EXTRA_TID,
 * titled "微博内容".
 */
public class WeiboContentFragment extends CommentListFragment {

	/**
	 * Shows the refresh indicator and reloads the comments from the first page, as after a comment is posted
	 * (the list's setRefreshing only shows the indicator).
	 */
	@Override
	public void showRefreshing() {
		super.showRefreshing();
		loadData(true);
	}
}
