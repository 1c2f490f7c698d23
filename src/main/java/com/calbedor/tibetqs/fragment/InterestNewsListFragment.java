/*
 * Shows a paged, pull-to-refresh news list. onCreateView wires the list, a recommendation header
 * and the refresh listeners, then posts a first loadData(false). loadData picks a page number,
 * builds its URL with getRequestUrl and starts a LoadWCMJsonTask through either the cache path or
 * the remote path. The task's callbacks come back to onDataReceived, which parses the result with
 * Gson, fills the adapter and updates mCurrentIndex and mHasMore for the next load. Item and
 * header clicks open a web view, a detail screen or a title-specific screen, and onDisplay forces
 * a refresh once page 0 has gone unread for longer than AUTO_REFRESH_DURATION.
 */
package com.calbedor.tibetqs.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.etsy.android.grid.ExtendableListView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calbedor.fragment.AbsUrlFragment;
import com.calbedor.fragment.RecommendController;
import com.calbedor.readhistory.ReadHistoryManager;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.activity.NewsDetailActivity;
import com.calbedor.tibetqs.activity.PerferenceDetailActivity;
import com.calbedor.tibetqs.activity.ReadPicsDetailActivity;
import com.calbedor.tibetqs.adapter.InfoListAdapter;
import com.calbedor.tibetqs.adapter.InfoPicsAdapter;
import com.calbedor.tibetqs.adapter.InterestNewsListAdapter;
import com.calbedor.tibetqs.adapter.PreferenceAdapter;
import com.calbedor.types.InterestNewsListEntity;
import com.calbedor.util.StringUtil;
import com.calbedor.util.WebviewActvitity;
import com.calbedor.view.TopBar;
import com.calbedor.wcm.LoadWCMJsonTask;

public class InterestNewsListFragment extends AbsUrlFragment
		implements AdapterView.OnItemClickListener{
	public static final String TAG = "AbsListFragment";
	/**
	 * Index of the last page put into the adapter. INIT_PAGE (-1) means no page has been loaded
	 * yet.
	 */
	private int mCurrentIndex = INIT_PAGE;
	public final static int INIT_PAGE = -1;
	/**
	 * Milliseconds since page 0 was last marked read before onDisplay refreshes on its own:
	 * 1800000 ms is 30 minutes.
	 */
	public final static long AUTO_REFRESH_DURATION = 1800000L;
	private PullToRefreshAdapterViewBase mListView;
	private View mRefreshableView;
	private View mLoadingView;
	/**
	 * Whether the load in flight replaces the list. onDataReceived reads it to clear the adapter
	 * and to mark page 0 as read.
	 */
	private boolean mIsRefresh;
	private InfoListAdapter mAdapter;
	private RecommendController mRecommendController;
	private View mContnetView;
	/**
	 * Set by the first refresh and never cleared, so from then on loadData always takes the remote
	 * path instead of the cache path.
	 */
	private boolean mHasRefresh;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id is used as the adapter index. Ids below zero, such as a header row reports,
		// are ignored.
		int index = (int) id;
		if (id >= 0) {
			onItemClick(mAdapter.getItem(index));
		}
	}

	/**
	 * Whether the server has pages past mCurrentIndex. When false, a pull-up only shows a toast.
	 */
	private boolean mHasMore = true;
	protected void loadData(boolean isRefresh) {
		mIsRefresh = isRefresh;
		if (isRefresh) {
			mHasRefresh = true;
		}
		// A refresh or an empty list restarts paging. For example, after mCurrentIndex 3 a refresh
		// requests page 0, while a load-more with rows present asks for page 4.
		if (isRefresh || mAdapter.getCount() == 0) {
			mCurrentIndex = INIT_PAGE;
		}
		
		int start;
		if (isRefresh || mAdapter.getCount() == 0) {
			start = 0;
		} else {
			start = mCurrentIndex + 1;
		}

		String url = getRequestUrl(start);
		Log.e("", "requestUrl：" + url);
		// Until a pull-down refresh has happened, loads go through loadData(String), which calls
		// the task's start. After that, loadDataRemote is used instead.
		if (needCacheResult() && !mHasRefresh) {
			loadData(url);
		} else {
			loadDataRemote(url);
		}
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContnetView = inflater.inflate(getViewID(), null);
		mListView = (PullToRefreshAdapterViewBase) mContnetView
				.findViewById(R.id.list_view);
		mLoadingView = mContnetView.findViewById(R.id.loading_view);

		// Only ListView and ExtendableListView are supported. Any other refreshable view makes the
		// method log and return no view, so the fragment gets no content.
		mRefreshableView = mListView.getRefreshableView();
		if (mRefreshableView instanceof ListView
				|| mRefreshableView instanceof ExtendableListView) {
			((AbsListView) mRefreshableView)
					.setSelector(new ColorDrawable(Color.TRANSPARENT));
		} else {
			Log.e(TAG, "ExpandableListView or ExpandablePinterest needed");
			return null;
		}

		// The pull directions follow canRefresh and canLoadMore. When both are false, the list
		// keeps its own default mode.
		if (canRefresh() && canLoadMore()) {
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else if (canRefresh() && !canLoadMore()) {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if (!canRefresh() && canLoadMore()) {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
		
		// Before a pull from the top, the label shows when page 0 was last marked read, or a dash
		// when no time is stored (0).
		mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener() {
            @Override
            public void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction)
            {
                // I'm only interested in getting state before the list is reset
                if ((state == PullToRefreshBase.State.PULL_TO_REFRESH || state == PullToRefreshBase.State.REFRESHING)
                        && direction == PullToRefreshBase.Mode.PULL_FROM_START)
                {
                	
                	long time = ReadHistoryManager.getInstance(getActivity()).getTime(getRequestUrl(0));
                	String text = time == 0 ? "-" : net.endlessstudio.util.Util.getRefreshDisplayTime(time);
                    mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(text + "更新");
                }
            }
        });
		
		
		// This FrameLayout is the view added to the list as its header, and the recommendation
		// view goes inside it. For the title "读图" the header stays an empty frame rather than
		// being absent.
		FrameLayout layout = new FrameLayout(getActivity());
		View headerView = getTopView(layout);
		if (headerView != null) {
			if (mRefreshableView instanceof ListView) {
				((ListView) mRefreshableView).addHeaderView(layout);
			} else if (mRefreshableView instanceof ExtendableListView) {
				((ExtendableListView) mRefreshableView).addHeaderView(layout);
			}
			
			// Gives the header full width and wrapped height when it has no layout params, before
			// it is put into the FrameLayout.
			if(headerView.getLayoutParams() == null) {
				headerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			
			if(!super.getTitle().equals("读图")){
				layout.addView(headerView);
			}
		}

		// The adapter must exist before the refresh listener and the posted first load run, since
		// both read mAdapter.getCount().
		mAdapter = createAdapter();

		mListView.setAdapter(mAdapter);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no more pages the footer still has to be released, so onRefreshComplete
				// runs 300 ms later.
				if (mHasMore) {
					loadData(false);
				} else {
					Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT)
							.show();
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

		// Posted so the first load runs after onCreateView returns. With the adapter still empty,
		// it requests page 0 through the cache path.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				loadData(false);
			}
		});
		return mContnetView;
	}

	/**
	 * Creates the RecommendController once, on the given layout, and routes its clicks to
	 * onTopicClick. Later calls reuse it and ignore the new layout.
	 */
	private View getTopView(FrameLayout layout) {
		if (mRecommendController == null) {
			mRecommendController = createRecommendController(layout);
			mRecommendController
					.setOnClickListener(new RecommendController.OnItemClickListener() {
						@Override
						public void onItemClick(
								InterestNewsListEntity.InterestNews topic) {
							onTopicClick(topic);
						}
					});
		}

		return mRecommendController.getView();
	}

	/**
	 * An http SourceLink opens WebviewActvitity with the share title, the content and the first
	 * RelPhoto picture when its picurl is non-empty. Otherwise the whole topic goes to
	 * NewsDetailActivity.
	 */
	protected void onTopicClick(InterestNewsListEntity.InterestNews topic) {
		if (!StringUtil.isEmpty(topic.SourceLink)
				&& topic.SourceLink.startsWith("http")) {
			Intent intent = new Intent(getActivity(), WebviewActvitity.class);
			intent.putExtra("title", super.getTitle());
			intent.putExtra(WebviewActvitity.EXTRA_URL, topic.SourceLink);
			intent.putExtra(WebviewActvitity.EXTRA_SHARETITLE,topic.MetaDataTitle);
			intent.putExtra(WebviewActvitity.EXTRA_ISNEED_LOAD_BLANK_ON_PAUSE, true);
			if(topic.RelPhoto.size() > 0 && !TextUtils.isEmpty(topic.RelPhoto.get(0).picurl)) {
				intent.putExtra(WebviewActvitity.EXTRA_IMGURL, topic.RelPhoto.get(0).picurl);
			}
			intent.putExtra(WebviewActvitity.EXTRA_CONTENT, topic.Content);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
			intent.putExtra("title", super.getTitle());
			intent.putExtra("listitem", topic);
			startActivity(intent);
		}
	}

	protected RecommendController createRecommendController(ViewGroup layout) {
		return new RecommendController(getActivity(), layout);
	}

	public void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		mLoadingView.setVisibility(View.GONE);
	}

	public void showRefreshing() {
		mListView.post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "show refreshing");
				mListView.setRefreshing();
			}
		});
	}

	/**
	 * The spinner is completed 700 ms later, the same delay onLoadEnd uses.
	 */
	public void hideRefreshing() {
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		}, 700);
	}

	/**
	 * Returning false makes every load remote and makes loadDataRemote call startAlwaysRemote
	 * instead of startRemote.
	 */
	protected boolean needCacheResult() {
		return true;
	}

	public boolean hasContent() {
		return mAdapter.getCount() > 0;
	}

	public void setRefresh(boolean isRefresh) {
		mIsRefresh = isRefresh;
	}

	/**
	 * A refresh records the read time of page 0, which the pull label and onDisplay read, and
	 * empties the list before the new rows are added.
	 */
	protected void onDataReceived(InterestNewsListEntity result) {
		if (mIsRefresh) {
			ReadHistoryManager.getInstance(getActivity()).markAsRead(getRequestUrl(0));
			mAdapter.clear();
		}
		mCurrentIndex = result.getPageIndex();
		// Page 0 arriving from a non-refresh load, such as the first load or a cached result, also
		// replaces the rows so they are not doubled.
		if (mCurrentIndex == 0 && !mIsRefresh) {
			mAdapter.clear();
		}

		// More pages exist while the index is below the last one. Index 1 of 3 pages gives true;
		// index 2 of 3 gives false.
		mHasMore = mCurrentIndex < result.getPageCount() - 1 ? true : false;

		mHasMore = mHasMore && canLoadMore();
		Log.e("", "requestUrl mHasMore：" + mHasMore+" mCurrentIndex:"+mCurrentIndex +"  TotalCount:"+result.getPageCount());
		mAdapter.addAll(result.getDatas());
		mAdapter.notifyDataSetChanged();

		// Only page 0 supplies the recommended topics shown in the header.
		if (mCurrentIndex == 0) {
			mRecommendController.setTopicList(result.getTopic());
		}
	}

	protected int getItemCount() {
		return mAdapter.getCount();
	}

	protected InterestNewsListEntity.InterestNews getItem(int index) {
		return mAdapter.getItem(index);
	}

	protected boolean isRefresh() {
		return mIsRefresh;
	}

	/**
	 * The load task calls this for both cached and remote data. isCache is not used, so both go
	 * through the same parsing.
	 */
	public void onDataReceived(String data, boolean isCache)
			throws Exception {
		InterestNewsListEntity page = createPage(data);
		onDataReceived(page);
	}

	/**
	 * Errors are reported only while the fragment is attached to an activity.
	 */
	public void onDataError(Throwable error) {
		if(getActivity() != null){
			error.printStackTrace();
			Toast.makeText(this.getActivity(), "载入数据失败", Toast.LENGTH_LONG).show();
			error.printStackTrace();
		}
	}

	/**
	 * The full-screen loading view appears only for an empty list. When rows exist, the pull
	 * header shows progress instead.
	 */
	protected void onLoadStart() {
		if (!hasContent()) {
			showLoading();
		}
	}

	protected void onLoadEnd() {
		hideLoading();
		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		}, 700);
	}

	public PullToRefreshAdapterViewBase getListView() {
		return mListView;
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	public InfoListAdapter getAdapter() {
		return mAdapter;
	}

	public boolean canRefresh() {
		return true;
	}

	public boolean canLoadMore() {
		return true;
	}

	/**
	 * The base title picks the target. "优惠" opens PerferenceDetailActivity with docURL, and "读图"
	 * opens ReadPicsDetailActivity. Any other title follows the SourceLink rule of onTopicClick,
	 * and the NewsDetailActivity branch also passes docURL.
	 */
	protected void onItemClick(InterestNewsListEntity.InterestNews item) {
		
		if (super.getTitle().equals("优惠")) {
			Intent intent = new Intent(getActivity(),
					PerferenceDetailActivity.class);
			intent.putExtra("title", super.getTitle());
			intent.putExtra(PerferenceDetailActivity.EXTRA_URL,
					item.docURL);
			intent.putExtra("listitem", item);
			startActivity(intent);
		}else if(super.getTitle().equals("读图")){
			Intent intent = new Intent(getActivity(),
					ReadPicsDetailActivity.class);
			intent.putExtra("listitem", item);
			startActivity(intent);
		}
		else {
			if (!StringUtil.isEmpty(item.SourceLink)
					&& item.SourceLink.startsWith("http")) {
				Intent intent = new Intent(getActivity(),
						WebviewActvitity.class);
				intent.putExtra("title", super.getTitle());
				intent.putExtra(WebviewActvitity.EXTRA_ISNEED_LOAD_BLANK_ON_PAUSE, true);
				intent.putExtra(WebviewActvitity.EXTRA_SHARETITLE,item.MetaDataTitle);
				intent.putExtra(WebviewActvitity.EXTRA_URL, item.SourceLink);
				if(item.RelPhoto.size() > 0 && !TextUtils.isEmpty(item.RelPhoto.get(0).picurl)) {
					intent.putExtra(WebviewActvitity.EXTRA_IMGURL, item.RelPhoto.get(0).picurl);
				}
				intent.putExtra(WebviewActvitity.EXTRA_CONTENT, item.Content);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(),
						NewsDetailActivity.class);
				intent.putExtra("title", super.getTitle());
				intent.putExtra("listitem", item);
				intent.putExtra(NewsDetailActivity.EXTRA_URL,
						item.docURL);
				startActivity(intent);
			}

		}
	}
	@Override
	public void onDisplay() {
		super.onDisplay();
		System.out.println("fragment on display");
		// Compares against the page 0 read time stored by onDataReceived. With no stored time (0)
		// the gap is always larger than the duration, so a refresh starts.
		if (autoRefresh()) {
			 long time = ReadHistoryManager.getInstance(getActivity()).getTime(getRequestUrl(0));
			 if((System.currentTimeMillis() - time) > AUTO_REFRESH_DURATION) {
				 getListView().setRefreshing(true);
				 // setRefreshing 只显示刷新头，不调用下拉刷新的监听，所以在这里加载（排在首次加载之后）
				 getListView().post(new Runnable() {
					 @Override
					 public void run() {
						 loadData(true);
					 }
				 });
			 }
		}
	}
	/** 是否在界面显示时自动刷新 */
	public boolean autoRefresh() {
		return true;
	}
	/**
	 * Strips a trailing index.json and adds the page file. For a channel URL ending in index.json,
	 * start 0 gives index.json and start 2 gives index_2.json in the same folder.
	 */
	protected String getRequestUrl(int start) {
		String suffix = "index.json";
		String url = null;
		if (getUrl().endsWith(suffix)) {
			url = getUrl().substring(0, getUrl().length() - suffix.length());
		} else {
			url = getUrl();
		}
		return url + ((start == 0) ? suffix : String.format("index_%s.json", start));
	}

	/**
	 * Chooses the adapter by title. "读图" gets InfoPicsAdapter. "优惠生活", which the overridden
	 * getTitle returns when the base title is "优惠", gets PreferenceAdapter. Every other title gets
	 * InterestNewsListAdapter.
	 */
	protected InfoListAdapter createAdapter() {
		return super.getTitle().equals("读图") ? new InfoPicsAdapter(getActivity()) :
			getTitle().equals("优惠生活") ? new PreferenceAdapter(getActivity()):
				new InterestNewsListAdapter(getActivity(),super.getTitle());
				
	}

	protected int getViewID() {
		return R.layout.document_list_fragment;
	}

	/** 加载数据 */
	protected void loadData(String url) {
		// Skipped when the fragment has no activity, since the task is built from it.
		if (getActivity() != null) {
			LoadWCMJsonTask loadTask = createLoadWcmJsonTask();
			loadTask.start(url);
		}
	}

	/** 加载远程数据 */
	protected void loadDataRemote(String url) {
		// 同 loadData(String)：页已移除（如栏目列表重新加载）时不再加载
		if (getActivity() == null) {
			return;
		}
		LoadWCMJsonTask loadTask = createLoadWcmJsonTask();
		if (needCacheResult()) {
			loadTask.startRemote(url);
		} else {
			loadTask.startAlwaysRemote(url);
		}
	}
	
/**
 * Returns "优惠生活" for the base title "优惠" and an empty string for every other title. Code that
 * needs the real title calls super.getTitle().
 */
@Override
public String getTitle(){
	return super.getTitle().equals("优惠")?"优惠生活":"";
}
@Override
protected void updateTopBar(TopBar topbar) {
	if(getTitle().equals("优惠生活")){
		topbar.setTitleText("优惠生活");
	}
	topbar.getRightButton().setImageResource(R.drawable.icon_title_setting);
}
	/**
	 * Each load gets a new task whose callbacks forward to this fragment. Data, start and end are
	 * dropped once the fragment has no activity, and onDataError makes the same check itself.
	 */
	private LoadWCMJsonTask createLoadWcmJsonTask() {
		LoadWCMJsonTask loadTask = new LoadWCMJsonTask(getActivity()) {

			@Override
			public void onDataReceived(String data, boolean isCache)
					throws Exception {
				
				if(InterestNewsListFragment.this.getActivity() != null){
					InterestNewsListFragment.this.onDataReceived(data,
							isCache);
				}
			}

			@Override
			public void onError(Throwable error) {
				InterestNewsListFragment.this.onDataError(error);
			}

			@Override
			protected void onStart() {
				super.onStart();

				if(InterestNewsListFragment.this.getActivity() != null){
					InterestNewsListFragment.this.onLoadStart();
				}
				

			}

			@Override
			protected void onEnd() {
				super.onEnd();
				if(InterestNewsListFragment.this.getActivity() != null){
					InterestNewsListFragment.this.onLoadEnd();
				}
			}

		};
		return loadTask;
	}

	/**
	 * Parses the whole response with Gson into an InterestNewsListEntity. Malformed JSON throws
	 * out of onDataReceived.
	 */
	protected InterestNewsListEntity createPage(String result)
			throws Exception {
		return new Gson().fromJson(result, InterestNewsListEntity.class);
	}
}
