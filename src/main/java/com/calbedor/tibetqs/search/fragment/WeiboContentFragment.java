package com.calbedor.tibetqs.search.fragment;

import com.calbedor.tibetqs.fragment.CommentListFragment;

/**
 * A Weibo post's comments (WeiboContentActivity): the comment list of the topic in the argument EXTRA_TID,
 * titled "微博内容".
 */
public class WeiboContentFragment extends CommentListFragment {
}
