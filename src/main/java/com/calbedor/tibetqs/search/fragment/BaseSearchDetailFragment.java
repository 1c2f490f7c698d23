/*
 * Shows one list of search results, page by page, in a pull-to-refresh scroll view, labelled as
 * Weibo or WeChat content by the SEARCH_TYPE argument. The first load and each pull call loadData,
 * which picks a page number from mCurrentIndex and the adapter size, builds its URL with
 * getRequestUrl and starts a LoadWCMJsonTask from cache or network. The task's callbacks run
 * onLoadStart, onDataReceived and onLoadEnd, and each acts only while the fragment is attached.
 * onDataReceived parses the JSON with Gson, replaces or appends adapter rows and updates the
 * paging state. mIsRefresh is set by loadData before the reply arrives, and onDataReceived reads
 * it to decide whether to clear the list.
 */
package com.calbedor.tibetqs.search.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.calbedor.fragment.AbsUrlFragment;
import com.calbedor.readhistory.ReadHistoryManager;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.search.adapter.BaseSearchListAdapter;
import com.calbedor.tibetqs.search.adapter.SocialSearchDetailListAdapter;
import com.calbedor.tibetqs.ui.ScrollListView;
import com.calbedor.types.InterestNewsListEntity;
import com.calbedor.types.InterestNewsListEntity.InterestNews;
import com.calbedor.view.TopBar;
import com.calbedor.wcm.LoadWCMJsonTask;

import net.endlessstudio.util.Util;

public class BaseSearchDetailFragment extends AbsUrlFragment implements
        OnItemClickListener {

    private TextView mTxtType;
    private View mLoadingView;
    private ScrollListView mListView;
    private View mContnetView;

    // 当前的页号
    private int mCurrentIndex = INIT_PAGE;

    /**
     * 表示还没有加载第一页
     */
    public final static int INIT_PAGE = -1;
    private SocialSearchDetailListAdapter mAdapter;

    /**
     * 标志位，表示列表是因为刷新而改变，否则是因为加载更多而改变
     */
    private boolean mIsRefresh; // false 为默认加载数据
    /**
     * Set by the first pull-down refresh and never cleared, so every later load skips the cache
     * path.
     */
    private boolean mHasRefresh;
    /**
     * Cleared by onDataReceived when the last page arrives or canLoadMore is false; a pull-up then
     * shows a toast instead of loading.
     */
    private boolean mHasMore = true;
    public static final String TAG = "AbsListFragment";
    private PullToRefreshScrollView scrollView;

    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The row id, not the position, is used as the adapter index; it is narrowed to int, and
        // negative ids are ignored.
        int index = (int) id;
        if (id >= 0) {
            final InterestNews item = mAdapter.getItem(index);
            onItemClick(item);
        }

    }

    /**
     * Empty hook; subclasses override it to act on a tapped item.
     */
    protected void onItemClick(InterestNews item) {
    }

    /**
     * 加载数据
     * 
     * @param flag
     *            是否刷新数据
     */
    @SuppressLint("ShowToast")
    protected void loadData(boolean flag) {
        mIsRefresh = flag;
        if (flag) {
            mHasRefresh = true;
        }
        // A refresh or an empty list resets paging, so the reply is treated as starting from the
        // first page.
        if (flag || mAdapter.getCount() == 0) {
            mCurrentIndex = INIT_PAGE;
        }

        // Example: after page 1 has been shown (mCurrentIndex 1), a pull-up asks for page 2, while
        // any refresh or an empty adapter asks for page 0.
        int requestPageIndex = 0; // 需要请求的页号
        if (flag || mAdapter.getCount() == 0) {
            // 下拉刷新，重新加载第一页
            requestPageIndex = 0;

        } else {
            // 上拉获取更多数据
            requestPageIndex = mCurrentIndex + 1;

        }

        // 请求的地址
        String url = getRequestUrl(requestPageIndex);

        // 首先从网络加载
        if (!needCacheResult() || mHasRefresh) {
            // The network is used when caching is disabled or after any pull-down refresh;
            // otherwise loadData(String) lets the task serve its cached copy.
            loadDataRemote(url);
        } else {
            // 从缓存加载
            loadData(url);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(),
                R.layout.fragment_social_search_detail, null);
        scrollView = (PullToRefreshScrollView) rootView
                .findViewById(R.id.scroll_view);

        mListView = (ScrollListView) rootView.findViewById(R.id.list_view);

        mLoadingView = rootView.findViewById(R.id.loading_view);
        mTxtType = (TextView) rootView.findViewById(R.id.type);
        // A SEARCH_TYPE of 0 labels the list as Weibo content, and any other value labels it as
        // WeChat content; getArguments must be non-null here.
        if (getArguments().getInt("SEARCH_TYPE") == 0) {
            mTxtType.setText("微博内容");
        } else {
            mTxtType.setText("微信内容");
        }

        scrollView.setMode(Mode.BOTH);
        scrollView.setOnPullEventListener(new OnPullEventListener<ScrollView>() {

            public void onPullEvent(PullToRefreshBase refreshView, State state,
                    Mode direction) {
                if ((state == State.PULL_TO_REFRESH
                        || state == State.REFRESHING)
                        && direction == Mode.PULL_FROM_START) {
                    long time = ReadHistoryManager
                            .getInstance(getActivity()).getTime(
                                    getRequestUrl(1));
                    String timeLabel = "-";
                    if (time != 0) {
                        timeLabel = Util.getRefreshDisplayTime(time);
                    }

                    scrollView.getLoadingLayoutProxy(true, false)
                            .setLastUpdatedLabel(timeLabel + "更新");
                }
            }
        });
        // On a pull from the top, sets the header label to the time ReadHistoryManager holds for
        // the first-page URL, or to "-" when that time is 0.
        scrollView.setOnPullEventListener(new OnPullEventListener<ScrollView>() {

            public void onPullEvent(PullToRefreshBase refreshView, State state,
                    Mode direction) {
                if ((state == State.PULL_TO_REFRESH
                        || state == State.REFRESHING)
                        && direction == Mode.PULL_FROM_START) {
                    long time = ReadHistoryManager
                            .getInstance(getActivity())
                            .getTime(getRequestUrl(0));
                    String timeLabel = "-";
                    if (time != 0) {
                        timeLabel = Util.getRefreshDisplayTime(time);
                    }

                    scrollView.getLoadingLayoutProxy(true, false)
                            .setLastUpdatedLabel(timeLabel + "更新");
                }
            }
        });
        // The adapter must exist before any load starts, since loadData and onDataReceived read
        // its count.
        mAdapter = createAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        scrollView
                .setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // 重新加载数据
                        loadData(true);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // 向上拉动的时候加载数据
                        if (mHasMore) {
                            loadData(false);
                        } else {
                            // With nothing more to load, no task runs to end the pull, so the
                            // indicator is closed here after 300 ms.
                            Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT)
                                    .show();
                            scrollView.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    scrollView.onRefreshComplete();
                                }
                            }, 300);

                        }
                    }
                });

        // The first load is posted to the handler, so it runs after onCreateView has returned the
        // view.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                loadData(false);
            }
        });
        return rootView;
    }

    private View getTopView(FrameLayout flContainer) {

        return null;
    }

    public void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);

    }

    public void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    public void showRefreshing() {
        scrollView.post(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "show refreshing");
                scrollView.setRefreshing();
            }
        });

    }

    /**
     * The 700 ms delay matches the one in onLoadEnd.
     */
    public void hideRefreshing() {
        scrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollView.onRefreshComplete();
            }
        }, 700);

    }

    /**
     * 连接到网络之后，是否应该优先使用本地缓存的结果
     * 
     * @return 缺省为true
     */
    protected boolean needCacheResult() {
        return true;
    };

    /**
     * 当前列表中是否有内容
     * 
     * @return
     */
    public boolean hasContent() {
        return mAdapter.getCount() > 0;
    }

    public void setRefresh(boolean isRefresh) {
        this.mIsRefresh = isRefresh;
    }

    protected void onDataReceived(InterestNewsListEntity page) {

        // A refresh marks the first-page URL read in ReadHistoryManager, which is the same key the
        // pull header and onDisplay look up, and drops all rows before the new page is added.
        if (mIsRefresh) {
            // 刷新之后清空原有的列表item,去掉适配器中所有的项
            ReadHistoryManager.getInstance(getActivity()).markAsRead(
                    getRequestUrl(0));
            mAdapter.clear();
        }
        mCurrentIndex = page.getPageIndex();
        // A first page that did not come from a pull-down, such as the initial load, also replaces
        // the list.
        if (mCurrentIndex == 0 && !mIsRefresh) {
            mAdapter.clear();
        }
        // Example: pageIndex 1 of pageCount 3 gives 1 < 2, so more pages remain; pageIndex 2 gives
        // 2 < 2, so mHasMore becomes false.
        mHasMore = mCurrentIndex < page.getPageCount() - 1;

        if (!canLoadMore()) {
            mHasMore = false;
        }

        // 加到适配器当中去
        mAdapter.addAll(page.getDatas());
        mAdapter.notifyDataSetChanged();
        // A first page without a refresh scrolls to the top, and any later page scrolls to the
        // bottom where its rows were appended; both scrolls are posted to run after the data
        // change.
        if (mCurrentIndex == 0 && !mIsRefresh) {
            scrollView.post(new Runnable() {

                @Override
                public void run() {
                    scrollView.getRefreshableView()
                            .fullScroll(ScrollView.FOCUS_UP);
                }
            });

        }
        if (mCurrentIndex > 0) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.getRefreshableView()
                            .fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }

    }

    protected int getItemCount() {
        return mAdapter.getCount();
    }

    protected InterestNews getItem(int i) {
        return mAdapter.getItem(i);
    }

    protected boolean isRefresh() {
        return mIsRefresh;
    }

    /**
     * A parse failure in createPage is thrown out of this method; nothing here catches it.
     */
    public void onDataReceived(String data, boolean isCache) throws Exception {
        InterestNewsListEntity page = createPage(data);

        onDataReceived(page);
    }

    /**
     * The toast depends only on the exception message: that one exact message gives a load-failed
     * toast, and every other error shows the no-more toast.
     */
    public void onDataError(Throwable t) {
        if (getActivity() != null) {
            t.printStackTrace();
            if ("网络不给力".equals(t.getMessage())) {
                Toast.makeText(getActivity(), "载入数据失败", Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_LONG)
                        .show();
            }

        }
    }

    protected void onLoadStart() {
        // The full loading view appears only when the list is empty and no pull is running, so
        // pulls and page appends keep the rows visible.
        if (!scrollView.isRefreshing() && !hasContent()) {
            showLoading();
        }

    }

    /**
     * The loading view is hidden at once, and the pull indicator closes 700 ms later.
     */
    protected void onLoadEnd() {
        hideLoading();
        mListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollView.onRefreshComplete();
            }
        }, 700);

    }

    public PullToRefreshScrollView getScrollView() {
        return scrollView;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * @return the mAdapter
     */
    public BaseSearchListAdapter getAdapter() {
        return mAdapter;
    }

    public boolean canRefresh() {
        return true;
    }

    public boolean canLoadMore() {
        return true;
    }

    @Override
    public void onDisplay() {
        super.onDisplay();
        System.out.println("fragment on display");
        // Example: AUTO_REFRESH_DURATION is 1,800,000 ms (30 minutes), so a first-page time marked
        // 31 minutes ago starts refreshing; a stored time of 0 also exceeds it.
        if (autoRefresh()) {
            // 启动刷新
            long time = ReadHistoryManager.getInstance(getActivity())
                    .getTime(getRequestUrl(0));
            if (System.currentTimeMillis() - time > AUTO_REFRESH_DURATION) {
                getScrollView().setRefreshing(true);
            }

        }

    }

    public static final long AUTO_REFRESH_DURATION = 1800000;

    @Override
    protected void updateTopBar(TopBar topbar) {

        // The top bar title is left unchanged when getTitle returns null.
        if (getTitle() != null) {
            System.out.println("Fragment: updateTopBar getTitle(): "+getTitle());
            topbar.setTitleText(getTitle());
        }
    }

    @Override
    public String getTopTitle() {

        return super.getTopTitle();
    }

    /**
     * 是否自动刷新
     * 
     * @return
     */
    public boolean autoRefresh() {
        return true;
    }

    /**
     * 请求的地址
     * 
     * @return
     */
    protected String getRequestUrl(int pageIndex) {
        // Page 0 is the list's index.json, page N its index_N.json.
        String url = super.getUrl();
        // Any other page rewrites a trailing index.json, so page 2 of .../list/index.json becomes
        // .../list/index_2.json; a URL that does not end in index.json is returned as is.
        return pageIndex == 0 ? url : url.replaceAll("index\\.json$", "index_" + pageIndex + ".json");
    }

    protected SocialSearchDetailListAdapter createAdapter() {

        // SEARCH_TYPE defaults to 0 here, the value onCreateView labels as Weibo.
        return new SocialSearchDetailListAdapter(getActivity(), getArguments()
                .getInt("SEARCH_TYPE", 0));

    }

    protected int getViewID() {

        return R.layout.document_list_fragment;

    }

    protected void loadData(String url) {
        LoadWCMJsonTask task = createLoadWcmJsonTask();

        // The task is created either way but started only while the fragment is attached.
        if (getActivity() != null) {
            task.start(url);
        }

    }

    protected void loadDataRemote(String url) {
        LoadWCMJsonTask task = createLoadWcmJsonTask();

        // 使用缓存进行加载
        if (needCacheResult()) {
            // needCacheResult selects startRemote; otherwise startAlwaysRemote is used, and
            // loadData(boolean) always reaches this method in that case.
            task.startRemote(url);
        } else {
            task.startAlwaysRemote(url);
        }
    }

    private LoadWCMJsonTask createLoadWcmJsonTask() {
        // Each load gets a new task whose callbacks are routed back to this fragment.
        LoadWCMJsonTask task = new LoadWCMJsonTask(getActivity()) {

            @Override
            public void onDataReceived(String data, boolean isCache)
                    throws Exception {
                // A reply that arrives after the fragment is detached is dropped, so no adapter or
                // view is touched without an activity.
                if (BaseSearchDetailFragment.this.getActivity() != null) {
                    BaseSearchDetailFragment.this.onDataReceived(data, isCache);
                }
            }

            @Override
            public void onError(Throwable t) {
                BaseSearchDetailFragment.this.onDataError(t);
            }

            @Override
            protected void onStart() {
                super.onStart();
                if (BaseSearchDetailFragment.this.getActivity() != null) {
                    BaseSearchDetailFragment.this.onLoadStart();
                }
            }

            @Override
            protected void onEnd() {
                super.onEnd();
                if (BaseSearchDetailFragment.this.getActivity() != null) {
                    BaseSearchDetailFragment.this.onLoadEnd();
                }
            }

        };
        return task;
    }

    /**
     * Parses the whole reply into one page; subclasses can override this to read another format.
     */
    protected InterestNewsListEntity createPage(String data) throws Exception {
        return new Gson().fromJson(data, InterestNewsListEntity.class);
    }

}
