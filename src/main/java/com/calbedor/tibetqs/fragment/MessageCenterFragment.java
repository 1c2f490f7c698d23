/*
 * Shows one message list in a pull-to-refresh view, with pages counted from 1. loadData records
 * whether it is a refresh in mIsRefresh, rewrites the page parameter of the address and starts a
 * task. Each reply is first checked for its code, then parsed with Gson, and either replaces or
 * extends the adapter's rows. onEnd hides the loading view and closes the pull indicator. The
 * adapter is built once with the "type" query parameter of the address.
 */
package com.calbedor.tibetqs.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calbedor.fragment.AbsUrlFragment;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.adapter.MessageCenterAdapter;
import com.calbedor.tibetqs.entity.MessageListEntity;
import com.calbedor.util.ReLoginUtil;
import com.calbedor.wcm.LoadWCMJsonTask;
import com.calbedor.wcm.RemoteDataService;

import org.json.JSONObject;

/**
 * 消息中心的一页：一类消息（系统消息或活动消息）的列表，下拉刷新，上拉加载下一页。
 * 地址（EXTRA_URL）由 MessagecenterTabFragment 给出，带 type 和 page=1。
 */
public class MessageCenterFragment extends AbsUrlFragment {
	private PullToRefreshListView mListView;
	private View mLoadingView;
	private TextView mLoadingText;
	private MessageCenterAdapter mAdapter;
	private int mCurrentIndex;
	/**
	 * Kept on the fragment rather than in the task, so overlapping loads share it and a reply
	 * reads whichever call came last.
	 */
	private boolean mIsRefresh;
	private boolean mHasMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_messagecenter, container, false);
		mListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		mLoadingView = view.findViewById(R.id.loading_view);
		mLoadingText = (TextView) view.findViewById(R.id.loading_text);
		mAdapter = new MessageCenterAdapter(getActivity(), Uri.parse(getUrl()).getQueryParameter("type"));
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mHasMore) {
					loadData(false);
				} else {
					Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
					// Reset straight away, since no request is made on this path.
					mListView.onRefreshComplete();
				}
			}
		});
		showLoading();
		loadData(true);
		return view;
	}

	/**
	 * 加载数据：刷新时取第一页，否则取下一页
	 */
	public void loadData(boolean isRefresh) {
		mIsRefresh = isRefresh;
		// Example: with page 2 loaded, a pull-up requests 3; a refresh requests 1.
		int page = isRefresh ? 1 : mCurrentIndex + 1;
		new LoadWCMJsonTask(getActivity()) {
			@Override
			public void onDataReceived(String data, boolean isCache) throws Exception {
				if (getActivity() != null) {
					MessageCenterFragment.this.onDataReceived(data);
				}
			}

			@Override
			public void onError(Throwable t) {
				if (getActivity() != null) {
					boolean network = RemoteDataService.NETWORK_ERROR.equals(t.getMessage());
					Toast.makeText(getActivity(), network ? "载入数据失败" : "没有更多了", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onEnd() {
				super.onEnd();
				hideLoading();
				mListView.onRefreshComplete();
			}
		}.startAlwaysRemote(getRequestUrl(page));
	}

	/**
	 * 第 page 页（从 1 起）的地址
	 */
	protected String getRequestUrl(int page) {
		// Only the first page parameter is rewritten: "…?type=1&page=1" with page 3 gives
		// "…?type=1&page=3". An address without page= comes back unchanged.
		return getUrl().replaceFirst("([?&]page=)\\d+", "$1" + page);
	}

	private void onDataReceived(String data) throws Exception {
		JSONObject answer = new JSONObject(data);
		int code = answer.optInt("code");
		// Code 1001 hands the server's message to ReLoginUtil.ReLogin and leaves the list as it
		// is.
		if (code == 1001) {
			ReLoginUtil.ReLogin(getActivity(), answer.optString("message"));
			return;
		}
		// Any other non-zero code only shows the server's message.
		if (code != 0) {
			Toast.makeText(getActivity(), answer.optString("message"), Toast.LENGTH_SHORT).show();
			return;
		}
		// The same text is parsed a second time, this time into the typed page.
		MessageListEntity page = new Gson().fromJson(data, MessageListEntity.class);
		// Also clears when the server reports page 1 or less, so a first page is never appended
		// below old rows.
		if (mIsRefresh || page.getPageIndex() <= 1) {
			mAdapter.clear();
		}
		mAdapter.addAll(page.getDatas());
		mAdapter.notifyDataSetChanged();
		mCurrentIndex = page.getPageIndex();
		// Indexes here start at 1: page 2 of 3 leaves more, page 3 of 3 does not.
		mHasMore = mCurrentIndex < page.getPageCount();
	}

	public MessageCenterAdapter getAdapter() {
		return mAdapter;
	}

	public boolean isLoadingViewShow() {
		return mLoadingView.getVisibility() == View.VISIBLE;
	}

	public void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		mLoadingView.setVisibility(View.GONE);
	}

	public void setLoadingText(String text) {
		mLoadingText.setText(text);
	}

	/**
	 * 显示刷新状态并重新取第一页
	 */
	public void showRefreshing() {
		mListView.setRefreshing();
		loadData(true);
	}
}
