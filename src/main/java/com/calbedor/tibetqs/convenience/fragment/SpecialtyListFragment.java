/*
 * Shows specialty products in a pull-to-refresh list, paging through JSON files. A refresh
 * requests page 0, which is getUrl() itself, and replaces the rows. A pull-up requests
 * mCurrentIndex + 1, whose file name gets the page number appended, and adds to the rows. Gson
 * parses each reply into SpecialtyListEntity, and its page index and count then set mCurrentIndex
 * and mHasMore.
 */
package com.calbedor.tibetqs.convenience.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.calbedor.fragment.AbsUrlFragment;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.convenience.adapter.SpecialtyListAdapter;
import com.calbedor.tibetqs.convenience.entity.SpecialtyListEntity;
import com.calbedor.wcm.LoadWCMJsonTask;
import com.calbedor.wcm.RemoteDataService;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 特色产品列表：getUrl() 为第一页（index.json），第 n 页为 index_n.json；下拉刷新，上拉加载更多。
 */
public class SpecialtyListFragment extends AbsUrlFragment {
	private PullToRefreshListView mListView;
	private View mLoadingView;
	private SpecialtyListAdapter mAdapter;
	/**
	 * Zero-based, as reported by the last reply.
	 */
	private int mCurrentIndex = 0;
	private boolean mHasMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_convenience_list, container, false);
		mListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		mLoadingView = view.findViewById(R.id.loading_view);
		mAdapter = new SpecialtyListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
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
					// No request is made here, so the indicator is reset by hand after 300 ms
					// instead of by onEnd.
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mListView.onRefreshComplete();
						}
					}, 300);
				}
			}
		});
		mLoadingView.setVisibility(View.VISIBLE);
		loadData(true);
		return view;
	}

	/**
	 * 如 ".../index.json" 的第 2 页为 ".../index_2.json"
	 */
	protected String getRequestUrl(int pageIndex) {
		String url = getUrl();
		// Only a trailing ".json" is rewritten; a URL that does not end with it is returned
		// unchanged for every page.
		return pageIndex == 0 ? url : url.replaceAll("\\.json$", "_" + pageIndex + ".json");
	}

	private void loadData(final boolean isRefresh) {
		final int index = isRefresh ? 0 : mCurrentIndex + 1;
		new LoadWCMJsonTask(getActivity()) {
			@Override
			public void onDataReceived(String data, boolean isCache) throws Exception {
				// A reply that arrives after the fragment has left its activity is ignored.
				if (getActivity() == null) {
					return;
				}
				SpecialtyListEntity entity = new Gson().fromJson(data, SpecialtyListEntity.class);
				if (isRefresh) {
					mAdapter.clear();
				}
				mAdapter.addAll(entity.getDatas());
				mAdapter.notifyDataSetChanged();
				mCurrentIndex = entity.getPageIndex();
				// Example: page index 1 of 3 pages leaves more; index 2 of 3 is the last page.
				mHasMore = mCurrentIndex < entity.getPageCount() - 1;
			}

			@Override
			public void onError(Throwable t) {
				if (getActivity() != null) {
					// A network failure shows the error text itself; any other failure, such as
					// asking past the last file, reads as the end of the list.
					String message = RemoteDataService.NETWORK_ERROR.equals(t.getMessage()) ? t.getMessage() : "没有更多了";
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onEnd() {
				if (getActivity() != null) {
					mLoadingView.setVisibility(View.GONE);
					mListView.onRefreshComplete();
				}
			}
		}.startRemote(getRequestUrl(index));
	}
}
