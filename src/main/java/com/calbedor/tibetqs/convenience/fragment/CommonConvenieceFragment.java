/*
 * Loads a paged list of convenience entries into a pull-to-refresh list. onCreateView builds the
 * adapter from the tab name, title and background image and loads page 0. Pulling down reloads
 * page 0 and replaces the rows; pulling up appends the page after mCurrentIndex while mHasMore
 * holds. Every callback returns early unless it belongs to the task last stored in mLoadTask and
 * the fragment still has an activity. Callers can switch the address, tab name, title or image at
 * run time and then call showRefreshing.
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
import com.calbedor.tibetqs.convenience.adapter.CommonConvenienceAdapter;
import com.calbedor.tibetqs.convenience.entity.CommonConvenienceEntity;
import com.calbedor.wcm.LoadWCMJsonTask;
import com.calbedor.wcm.RemoteDataService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 便民列表：按 getUrl() 加 "&PageIndex=n" 分页取条目（n 从 0 起），下拉刷新，上拉加载更多。
 * 参数：EXTRA_URL 列表地址，EXTRA_TITLE 栏目标题，"tabname" 栏目名，"backimgurl" 图片底图。
 */
public class CommonConvenieceFragment extends AbsUrlFragment {
	public static final String EXTRA_TAB_NAME = "tabname";
	public static final String EXTRA_BACK_IMAGE_URL = "backimgurl";
	/**
	 * Paging starts at 0 here, so a refresh always requests PageIndex=0.
	 */
	public static final int INIT_PAGE = 0;

	private PullToRefreshListView mListView;
	private View mLoadingView;
	private CommonConvenienceAdapter mAdapter;
	private String mUrl;
	private String mTabName;
	private String mTabTitle;
	private String mBackImageUrl;
	// 已加载的最后一页
	private int mCurrentIndex = INIT_PAGE;
	/**
	 * Starts true so the first pull-up is allowed before any page info has arrived.
	 */
	private boolean mHasMore = true;
	// 最近发出的请求；之前发出的请求的结果不再显示
	private LoadWCMJsonTask mLoadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mTabName = args.getString(EXTRA_TAB_NAME);
			mBackImageUrl = args.getString(EXTRA_BACK_IMAGE_URL);
		}
		mTabTitle = getTitle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_convenience_list, container, false);
		mListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		mLoadingView = view.findViewById(R.id.loading_view);
		mAdapter = new CommonConvenienceAdapter(getActivity(), mTabName, mTabTitle, mBackImageUrl);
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
					// No task is started on this path, so no onEnd will close the pull-up
					// indicator; it is reset by hand after 300 ms.
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mListView.onRefreshComplete();
						}
					}, 300);
				}
			}
		});
		showLoading();
		loadData(true);
		return view;
	}

	/**
	 * 标题栏显示当前栏目（换栏目后为新栏目的标题）
	 */
	@Override
	public String getTopTitle() {
		return mTabTitle;
	}

	@Override
	public String getUrl() {
		// Once setURL has been given a non-null address, that address wins over the one from the
		// arguments.
		return mUrl != null ? mUrl : super.getUrl();
	}

	/**
	 * 换列表地址（排序、筛选、搜索），之后调用 showRefreshing 重新加载
	 */
	public void setURL(String url) {
		mUrl = url;
	}

	public void setTabName(String tabName) {
		mTabName = tabName;
		// Before onCreateView there is no adapter yet; the stored value is handed to the adapter
		// when it is built.
		if (mAdapter != null) {
			mAdapter.setTabName(tabName);
		}
	}

	public void setTabTitle(String title) {
		mTabTitle = title;
		if (mAdapter != null) {
			mAdapter.setTabTitle(title);
		}
	}

	public void setBackImageUrl(String backImageUrl) {
		mBackImageUrl = backImageUrl;
		if (mAdapter != null) {
			mAdapter.setBackImageUrl(backImageUrl);
		}
	}

	/**
	 * 显示加载提示，直到数据取回
	 */
	public void showLoading() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示刷新状态，从第一页重新加载
	 */
	public void showRefreshing() {
		if (mListView != null) {
			mListView.setRefreshing();
			loadData(true);
		}
	}

	protected String getRequestUrl(int pageIndex) {
		// Assumes the address already has a query string: "…?a=b" with page 2 gives
		// "…?a=b&PageIndex=2".
		return getUrl() + "&PageIndex=" + pageIndex;
	}

	/**
	 * @param isRefresh 为 true 时从第一页加载并替换列表，否则加载下一页
	 */
	public void loadData(final boolean isRefresh) {
		// Example: after page 3 has loaded, a pull-up asks for page 4; a refresh always asks for
		// 0.
		final int index = isRefresh ? INIT_PAGE : mCurrentIndex + 1;
		// Stored before the request starts, so a reply to any earlier loadData call fails the
		// mLoadTask check below and is dropped.
		mLoadTask = new LoadWCMJsonTask(getActivity()) {
			@Override
			public void onDataReceived(String data, boolean isCache) throws Exception {
				if (mLoadTask != this || getActivity() == null) {
					return;
				}
				JSONObject json = new JSONObject(data);
				JSONObject pageInfo = json.optJSONObject("page_info");
				JSONArray datas = json.optJSONArray("datas");
				ArrayList<CommonConvenienceEntity> list = new ArrayList<CommonConvenienceEntity>();
				// A reply without datas yields an empty list, which on refresh still empties the
				// adapter.
				for (int i = 0; datas != null && i < datas.length(); i++) {
					list.add(new CommonConvenienceEntity(datas.getJSONObject(i)));
				}
				if (isRefresh) {
					mAdapter.clear();
				}
				mAdapter.addAll(list);
				mAdapter.notifyDataSetChanged();
				// The server's page_index is preferred over the requested one; without page_info
				// the requested index is kept.
				mCurrentIndex = pageInfo != null ? pageInfo.optInt("page_index", index) : index;
				// Indexes run from 0 to page_count − 1, so page_index 1 with page_count 3 leaves
				// more pages and page_index 2 does not. A reply without page_info sets mHasMore to
				// false.
				mHasMore = pageInfo != null && mCurrentIndex < pageInfo.optInt("page_count", 0) - 1;
			}

			@Override
			public void onError(Throwable t) {
				if (mLoadTask != this || getActivity() == null) {
					return;
				}
				// 网络失败如实提示；服务器拒绝（如超过最后一页）则视为没有更多
				String message = RemoteDataService.NETWORK_ERROR.equals(t.getMessage()) ? t.getMessage() : "没有更多了";
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onEnd() {
				if (mLoadTask != this || getActivity() == null) {
					return;
				}
				// Hides the first-load overlay and closes whichever pull indicator is showing.
				mLoadingView.setVisibility(View.GONE);
				mListView.onRefreshComplete();
			}
		};
		mLoadTask.startRemote(getRequestUrl(index));
	}
}
