/*
 * Paged document list on a pull-to-refresh view. Pulling down reloads the first page, pulling up
 * loads the next one, and the first page is also requested once after the view is created.
 * loadData picks the page number and runs a LoadWCMJsonTask on getRequestUrl. The reply goes
 * through createPage to onDataReceived, which replaces or appends adapter items and updates
 * mCurrentIndex and mHasMore. mLoadingIndex and mIsRefresh carry the page and kind of the request
 * to the callbacks.
 */
package com.calbedor.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.mobile.R;
import com.calbedor.readhistory.ReadHistoryManager;
import com.calbedor.types.ListItem;
import com.calbedor.types.Page;
import com.calbedor.wcm.LoadWCMJsonTask;
import com.calbedor.wcm.RemoteDataService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可下拉刷新、上拉加载更多的文档列表。
 * 子类给出 getRequestUrl(页号) 与 createAdapter()，可重写 createPage(数据) 与 onItemClick(ListItem)。
 * 第一页的页号为 setInitPage 设置的值（默认 0），之后每次加载上一页返回的 page_index + 1。
 */
public abstract class DocumentListFragment extends AbsUrlFragment implements AdapterView.OnItemClickListener {
	private PullToRefreshAdapterViewBase mListView;
	private View mLoadingView;
	private AbsListAdapter mAdapter;
	/** 由 setURL 设置，替代参数中的地址 */
	private String mUrl;
	private int mInitPage = 0;
	/**
	 * Page number of the last page received; the next load requests this number plus one.
	 */
	private int mCurrentIndex;
	/**
	 * Page number of the request in flight, which onDataReceived reads to choose between replacing
	 * and appending.
	 */
	private int mLoadingIndex;
	private boolean mIsRefresh;
	/**
	 * Becomes false when the last page is reached or a later page fails; pulling up then only
	 * shows a toast.
	 */
	private boolean mHasMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getViewID(), container, false);
		mListView = (PullToRefreshAdapterViewBase) view.findViewById(R.id.list_view);
		mLoadingView = view.findViewById(R.id.loading_view);
		((AbsListView) mListView.getRefreshableView()).setSelector(new ColorDrawable(0));
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener() {
			@Override
			public void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				// While pulling down, the label shows when the first page was last marked read; a
				// stored time of 0 shows as "-".
				if ((state == PullToRefreshBase.State.PULL_TO_REFRESH || state == PullToRefreshBase.State.REFRESHING)
						&& direction == PullToRefreshBase.Mode.PULL_FROM_START) {
					long time = ReadHistoryManager.getInstance(getActivity()).getTime(getRequestUrl(mInitPage));
					String text = time == 0 ? "-" : net.endlessstudio.util.Util.getRefreshDisplayTime(time);
					mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(text + "更新");
				}
			}
		});

		mAdapter = createAdapter();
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
					// Ends the pull-up after 300 ms without loading anything.
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mListView.onRefreshComplete();
						}
					}, 300);
				}
			}
		});
		mListView.setOnItemClickListener(this);

		// Posted, so the first load runs after onCreateView has returned rather than inside it.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				loadData(false);
			}
		});
		return view;
	}

	protected int getViewID() {
		return R.layout.document_list_fragment;
	}

	@Override
	public String getUrl() {
		return mUrl != null ? mUrl : super.getUrl();
	}

	/**
	 * 换一个数据地址；随后 showRefreshing() 从第一页重新加载
	 */
	public void setURL(String url) {
		mUrl = url;
	}

	/**
	 * 第一页的页号
	 */
	public void setInitPage(int page) {
		mInitPage = page;
	}

	/**
	 * 第 page 页的地址，默认为 getUrl()
	 */
	protected String getRequestUrl(int page) {
		return getUrl();
	}

	protected abstract AbsListAdapter createAdapter();

	/**
	 * 把接口数据解析为一页；数据不是 JSON 对象时抛出 IllegalArgumentException
	 */
	protected Page createPage(String data) {
		try {
			return new Page(new JSONObject(data));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 列表项点击
	 */
	protected void onItemClick(ListItem item) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header and footer rows report id -1 and are skipped. For adapter rows the id equals the
		// adapter position, because getItemId returns the position, so it indexes the adapter
		// correctly even when header rows shift the click position.
		if (id >= 0) {
			onItemClick(mAdapter.getItem((int) id));
		}
	}

	/**
	 * 加载数据：刷新或列表为空时取第一页，否则取下一页
	 */
	protected void loadData(boolean isRefresh) {
		// Does nothing once the fragment is detached.
		if (getActivity() == null) {
			return;
		}
		mIsRefresh = isRefresh;
		// Example: with mInitPage 0 and mCurrentIndex 2, a pull-up requests page 3, while a
		// refresh or an empty list requests page 0.
		mLoadingIndex = isRefresh || mAdapter.getCount() == 0 ? mInitPage : mCurrentIndex + 1;
		new LoadWCMJsonTask(getActivity()) {
			@Override
			public void onDataReceived(String data, boolean isCache) throws Exception {
				// Replies that arrive after the fragment is detached are dropped.
				if (getActivity() != null) {
					DocumentListFragment.this.onDataReceived(createPage(data));
				}
			}

			@Override
			public void onError(Throwable t) {
				if (getActivity() != null) {
					onDataError(t);
				}
			}

			@Override
			protected void onStart() {
				// The full loading view covers only an empty list; otherwise the pull indicator
				// shows progress.
				if (mAdapter.getCount() == 0) {
					showLoading();
				}
			}

			@Override
			protected void onEnd() {
				if (getActivity() != null) {
					hideLoading();
					hideRefreshing();
				}
			}
		}.startRemote(getRequestUrl(mLoadingIndex));
	}

	/**
	 * 收到一页：第一页替换列表内容，其余页追加；默认按页号从 0 开始判断是否还有更多
	 */
	protected void onDataReceived(Page page) {
		// A reply for the first page records the read time used by the pull-down label and
		// replaces the old items.
		if (mLoadingIndex == mInitPage) {
			ReadHistoryManager.getInstance(getActivity()).markAsRead(getRequestUrl(mInitPage));
			mAdapter.clear();
		}
		// Uses the page index from the reply when it is not negative; otherwise it uses the number
		// that was requested.
		mCurrentIndex = page.getPageIndex() >= 0 ? page.getPageIndex() : mLoadingIndex;
		mAdapter.addAll(page.getItems());
		mAdapter.notifyDataSetChanged();
		// Page numbers are treated as zero-based here; a subclass with one-based paging can
		// override this method and call setHasMore with false.
		setHasMore(page.getCount(), true);
	}

	/**
	 * 按总页数判断是否还有下一页
	 * @param pageCount 总页数
	 * @param zeroBased 接口的页号是否从 0 开始（否则从 1 开始）
	 */
	protected void setHasMore(int pageCount, boolean zeroBased) {
		// Example: with pageCount 5 and zero-based pages, current 3 gives 3 < 4, so there are
		// more, and current 4 gives false. With one-based pages, current 4 gives 4 < 5, so there
		// are more.
		mHasMore = mCurrentIndex < (zeroBased ? pageCount - 1 : pageCount);
	}

	/**
	 * 加载失败：网络问题时提示，服务器没有这一页时提示没有更多
	 */
	protected void onDataError(Throwable t) {
		// A message equal to NETWORK_ERROR marks a connectivity failure. A failed load that is not
		// a refresh, on a list that already has items, is taken as the end of the pages.
		if (RemoteDataService.NETWORK_ERROR.equals(t.getMessage())) {
			Toast.makeText(getActivity(), RemoteDataService.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
		} else if (!mIsRefresh && mAdapter.getCount() > 0) {
			mHasMore = false;
			Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), "载入数据失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void showLoading() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	public void hideLoading() {
		mLoadingView.setVisibility(View.GONE);
	}

	/**
	 * 显示刷新状态并从第一页重新加载
	 */
	public void showRefreshing() {
		if (mListView == null) {
			// 视图尚未创建：创建时就会加载
			return;
		}
		// Posted to the view's queue, so setRefreshing and loadData run on the UI thread after the
		// current work, with the indicator shown before loading starts.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.setRefreshing();
				loadData(true);
			}
		});
	}

	public void hideRefreshing() {
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		}, 300);
	}

	public PullToRefreshAdapterViewBase getListView() {
		return mListView;
	}

	public AbsListAdapter getAdapter() {
		return mAdapter;
	}
}
