/*
 * Shows a paged list of comments for one topic in a pull-to-refresh list, loading JSON pages
 * through LoadWCMJsonTask and parsing them with Gson into CommentListEntity. onCreateView builds
 * the list, sets its pull modes and listeners, and posts the first load. Pulls call loadData,
 * which picks the page number and chooses the cached or remote path. The task's callbacks come
 * back through onLoadStart, onDataReceived or onDataError, and onLoadEnd, which toggle the loading
 * view, fill the adapter and end the refresh animation. mCurrentIndex, mIsRefresh, mHasRefresh and
 * mHasMore are shared between the request side and the response side.
 */
package com.calbedor.tibetqs.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.etsy.android.grid.ExtendableListView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calbedor.fragment.AbsUrlFragment;
import com.calbedor.readhistory.ReadHistoryManager;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.adapter.CommentListAdapter;
import com.calbedor.tibetqs.entity.CommentListEntity;
import com.calbedor.wcm.LoadWCMJsonTask;

import net.endlessstudio.util.Util;

/**
 * 评论列表Fragment<br/>
 * 1、创建时加载数据；<br/>
 * 2、根据setRefresh(boolean refresh)设置刷新状态；<br/>
 * 3、使用onItemClick(CommentListItem item)方法定制列表项点击事件；<br/>
 * 4、通过getRequestUrl获取列表url<br/>
 *
 */
public class CommentListFragment extends AbsUrlFragment implements AdapterView.OnItemClickListener {
    /**
     * 初始页
     */
    public static final int INIT_PAGE = 0;
    public static final String TAG = "CommentListFragment";
    /**
     * Both argument keys are read by getRequestUrl; the tid is sent as tid or topicid depending on
     * the plaza flag, which defaults to false.
     */
    public static String EXTRA_TID = "tid";
    public static String EXTRA_IS_PLAZA_COMMENT = "isplazacomment";
    // 30分钟
    public static final long AUTO_REFRESH_DURATION = 60 * 30 * 1000;
    // View
    private View mContnetView;
    private PullToRefreshAdapterViewBase mListView;
    private View mLoadingView;
    // Adapter
    private CommentListAdapter mAdapter;
    /**
     * The list inside the pull-to-refresh wrapper; onCreateView only supports a ListView or an
     * ExtendableListView here.
     */
    private View mRefreshableView;
    // 当前加载页
    private int mCurrentIndex = INIT_PAGE;
    /**
     * Set by loadData or setRefresh before a request and read when its response arrives, so a
     * later call changes how an earlier, still pending response is merged.
     */
    private boolean mIsRefresh;
    // 已经下拉刷新过
    private boolean mHasRefresh;
    // 是否还有更多数据
    private boolean mHasMore = true;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, not the position, picks the adapter item; a negative id is ignored, and the
        // id is narrowed to int for the lookup.
        int index = (int) id;
        if (id >= 0) {
            CommentListEntity.CommentListItem item = mAdapter.getItem(index);
            onItemClick(item);
        }
    }

    /**
     * 加载列表数据
     *
     * @param isRefresh 是否刷新则认为从第一页开始
     */
    public void loadData(boolean isRefresh) {
        mIsRefresh = isRefresh;
        // 刷新标志位
        if (isRefresh) {
            // The flag is never cleared, so after the first refresh every later load takes the
            // remote branch below.
            mHasRefresh = true;
        }
        // 如果是刷新直接加载首页
        if (isRefresh || mAdapter.getCount() == 0) {
            mCurrentIndex = INIT_PAGE;
        }
        // Page numbers start at 1: a refresh or an empty adapter asks for page 1, otherwise the
        // page after the last one received, e.g. mCurrentIndex 2 requests page 3.
        final int index = isRefresh || mAdapter.getCount() == 0 ? 1 : mCurrentIndex + 1;
        final String url = getRequestUrl(index);
        // Once any refresh has happened, or when caching is off, loading goes through
        // loadDataRemote; before that, with caching on, it uses loadData(String), which only
        // starts when the fragment is attached to an activity.
        if (!needCacheResult() || mHasRefresh) {
            loadDataRemote(url);
        } else {
            loadData(url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is not used; the fragment inflates its own layout from getViewID().
        super.onCreateView(inflater, container, savedInstanceState);
        mContnetView = inflater.inflate(getViewID(), null);
        mListView = (PullToRefreshAdapterViewBase) mContnetView.findViewById(R.id.list_view);
        // Only when the title equals "微博内容" is the list given a light grey background.
        if (getTitle().equals("微博内容")) {
            mListView.setBackgroundColor(Color.parseColor("#eeeeee"));
        }
        mLoadingView = mContnetView.findViewById(R.id.loading_view);
        // 获得列表实例
        mRefreshableView = mListView.getRefreshableView();
        // Any other list type makes this method log an error and return null, leaving mAdapter
        // unset.
        if (mRefreshableView instanceof ListView || mRefreshableView instanceof ExtendableListView) {
            ((AbsListView) mRefreshableView).setSelector(new ColorDrawable(Color.TRANSPARENT));
            // 设置上下拉
            if (canRefresh() && canLoadMore())
                mListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
            else if (canRefresh() && !canLoadMore())
                mListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
            else if (!canRefresh() && canLoadMore())
                mListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
            // 下拉时显示上次刷新时间
            mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<AdapterView<ListAdapter>>() {
                @Override
                public void onPullEvent(PullToRefreshBase<AdapterView<ListAdapter>> refreshView, PullToRefreshBase.State state,
                                        com.handmark.pulltorefresh.library.PullToRefreshBase.Mode direction) {
                    if (state == PullToRefreshBase.State.PULL_TO_REFRESH || state == PullToRefreshBase.State.REFRESHING) {
                        if (direction == com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START) {
                            // For a pull from the top, the label shows when the first page's URL
                            // was last recorded by ReadHistoryManager; a time of 0 shows "-".
                            long time = ReadHistoryManager.getInstance(getActivity()).getTime(getRequestUrl(1));
                            String strTime = time == 0 ? "-" : Util.getRefreshDisplayTime(time);
                            mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(strTime + "更新");
                        }
                    }
                }
            });
            // Any header view is wrapped in a FrameLayout before being added to the list;
            // getTopView here returns null, so no header is added.
            FrameLayout topViewContainer = new FrameLayout(getActivity());
            View topView = getTopView(topViewContainer);
            if (topView != null) {
                if (mRefreshableView instanceof ListView) {
                    ((ListView) mRefreshableView).addHeaderView(topViewContainer);
                } else if (mRefreshableView instanceof ExtendableListView) {
                    ((ExtendableListView) mRefreshableView).addHeaderView(topViewContainer);
                }
                // A top view without layout params gets full width and wrap-content height so the
                // FrameLayout can measure it.
                if (topView.getLayoutParams() == null) {
                    topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                }
                topViewContainer.addView(topView);
            }
            // The adapter is created here, so methods that read mAdapter need onCreateView to have
            // run first.
            mAdapter = createAdapter();
            mListView.setAdapter(mAdapter);
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadData(true);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // When the last response said there are no more pages, the pull is ended after
                    // 300 ms with a toast instead of a request.
                    if (mHasMore) {
                        loadData(false);
                    } else {
                        Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                        mListView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mListView.onRefreshComplete();
                            }
                        }, 300);
                    }
                }
            });
            // Posting defers the first load until after onCreateView has returned its view; with
            // an empty adapter loadData(false) requests page 1.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    loadData(false);
                }
            });
        } else {
            Log.e(TAG, "ExpandableListView or ExpandablePinterest needed");
            return null;
        }
        return mContnetView;
    }

    /**
     * Sets the wrapper's height to the sum of every row's measured height, measuring each row with
     * unspecified size so it takes its natural height; divider heights are not added. Does nothing
     * before the adapter exists.
     */
    public void setListViewHeightBasedOnChildren() {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = mAdapter;
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, mListView);
            listItem.measure(0, 0);
            // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();
            // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = totalHeight;
        // params.height最后得到整个ListView完整显示需要的高度
        mListView.setLayoutParams(params);
    }

    /**
     * 获取列表顶端view，调用此方法只可以通过addHeaderView无法使用addView<br/>
     * 默认返回null，不使用
     */
    private View getTopView(FrameLayout topViewContainer) {
        return null;
    }

    public void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        mLoadingView.setVisibility(View.GONE);

    }

    /**
     * The posted task shows the refresh header and then requests page 1 as a refresh.
     */
    public void showRefreshing() {
        mListView.post(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "show refreshing");
                mListView.setRefreshing();
                // setRefreshing 只显示刷新头，不调用下拉刷新的监听，所以在这里加载
                loadData(true);
            }
        });
    }

    public void hideRefreshing() {
        // The header is dismissed 700 ms later, the same delay onLoadEnd uses.
        mListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        }, 700);
    }

    protected boolean needCacheResult() {
        return true;
    }

    /**
     * 是否包含内容，默认有项即有内容
     */
    public boolean hasContent() {
        // Needs the adapter that onCreateView creates; it is not checked for null here.
        return mAdapter.getCount() > 0;
    }

    public void setRefresh(boolean refresh) {
        mIsRefresh = refresh;
    }

    protected void onDataReceived(CommentListEntity page) {
        // A refresh drops the existing rows before the new page is added.
        if (mIsRefresh)
            mAdapter.clear();
        mCurrentIndex = page.getPageIndex();
        // A page-1 response outside a refresh, such as the first load, also replaces the rows, so
        // page 1 is not appended after rows already present.
        if (mCurrentIndex == 1 && !mIsRefresh) {
            mAdapter.clear();
        }
        // More pages exist while the page index is below the page count, e.g. page 2 of 5 gives
        // true and page 5 of 5 gives false; canLoadMore can switch paging off entirely.
        mHasMore = mCurrentIndex < page.getPageCount() && canLoadMore();
        mAdapter.addAll(page.getDatas());
        mAdapter.notifyDataSetChanged();
        if (!mIsRefresh) {
            // The empty-data toast appears only for non-refresh loads that leave the list empty.
            if (mAdapter.getCount() == 0 && page.getDatas().size() == 0) {
                Toast.makeText(getActivity(), "暂无数据喔~", Toast.LENGTH_SHORT).show();

            }

        }
        // The pull header or footer is dismissed 300 ms after the rows are added.
        mListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        }, 300);
    }

    protected int getItemCount() {
        return mAdapter.getCount();
    }

    protected CommentListEntity.CommentListItem getItem(int index) {
        return mAdapter.getItem(index);
    }

    protected boolean isRefresh() {
        return mIsRefresh;
    }

    /**
     * Exceptions from createPage are not caught here and propagate to the load task that called
     * this method.
     */
    public void onDataReceived(String data, boolean isFetchingRemote) throws Exception {
        CommentListEntity page = createPage(data);
        onDataReceived(page);
    }

    public void onDataError(Throwable error) {
        if (getActivity() != null) {
            error.printStackTrace();
            // Only the exact message "网络不给力" gives the load-failed toast; any other error shows
            // "没有更多了".
            if ("网络不给力".equals(error.getMessage())) {
                Toast.makeText(getActivity(), "载入数据失败", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_LONG).show();
            }
        }
    }

    protected void onLoadStart() {
        // The full loading view only appears for an empty list, so paging or refreshing keeps
        // existing rows visible.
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

    public CommentListAdapter getAdapter() {
        return mAdapter;
    }

    public boolean canRefresh() {
        return true;
    }

    public boolean canLoadMore() {
        return true;
    }

    protected void onItemClick(CommentListEntity.CommentListItem item) {

    }

    @Override
    public void onDisplay() {
        super.onDisplay();
        System.out.println("fragment on display");
        // Auto refresh fires when more than AUTO_REFRESH_DURATION (1,800,000 ms) has passed since
        // the first page's URL was recorded; a recorded time of 0 always qualifies.
        if (autoRefresh()) {
            long time = ReadHistoryManager.getInstance(getActivity()).getTime(getRequestUrl(1));
            if (System.currentTimeMillis() - time > AUTO_REFRESH_DURATION) {
                getListView().setRefreshing(true);
            }
        }
    }

    public boolean autoRefresh() {
        return true;
    }

    /**
     * 获取请求路径
     */
    protected String getRequestUrl(int requestIndex) {
        // Requires arguments to be set on the fragment; the page number is inserted as given, with
        // no offset.
        String tid = getArguments().getString(EXTRA_TID);
        boolean isPlazaComment = getArguments().getBoolean(EXTRA_IS_PLAZA_COMMENT, false);
        String commentListUrl = null;
        // The plaza flag selects a different API mode and names the id parameter tid instead of
        // topicid.
        if (isPlazaComment) {
            Log.e(TAG, "tid:" + tid + "  comment list url:" + String.format("http://forum.example/api.php?mod=xzksPlazaComment&tid=%s&page=%s", tid, requestIndex));
            commentListUrl = String.format("http://forum.example/api.php?mod=xzksPlazaComment&tid=%s&page=%s", tid, requestIndex);
        } else {
            Log.e(TAG, "topicid:" + tid + "  comment list url:" + String.format("http://forum.example/api.php?mod=xzksCommentlist&topicid=%s&page=%s", tid, requestIndex));
            commentListUrl = String.format("http://forum.example/api.php?mod=xzksCommentlist&topicid=%s&page=%s", tid, requestIndex);
        }
        return commentListUrl;
    }


    protected CommentListAdapter createAdapter() {
        return new CommentListAdapter(getActivity());
    }

    protected int getViewID() {
        return R.layout.document_list_fragment;
    }

    protected void loadData(String url) {
        LoadWCMJsonTask task = createLoadWcmJsonTask();
        if (getActivity() != null)
            task.startRemote(url);
    }

    /**
     * With caching on, this makes the same startRemote call as loadData(String) but without the
     * attached-activity check; otherwise startAlwaysRemote is used.
     */
    protected void loadDataRemote(String url) {
        LoadWCMJsonTask task = createLoadWcmJsonTask();
        if (needCacheResult())
            task.startRemote(url);
        else
            task.startAlwaysRemote(url);
    }

    private LoadWCMJsonTask createLoadWcmJsonTask() {
        // The callbacks forward to this fragment and are skipped once it has no activity, except
        // onError, which relies on onDataError's own check.
        LoadWCMJsonTask task = new LoadWCMJsonTask(getActivity()) {

            @Override
            public void onDataReceived(String data, boolean isFetchingRemote) throws Exception {
                if (CommentListFragment.this.getActivity() != null)
                    CommentListFragment.this.onDataReceived(data, isFetchingRemote);
            }

            @Override
            public void onError(Throwable error) {
                CommentListFragment.this.onDataError(error);
            }

            @Override
            protected void onStart() {
                super.onStart();
                if (CommentListFragment.this.getActivity() != null)
                    CommentListFragment.this.onLoadStart();
            }

            @Override
            protected void onEnd() {
                super.onEnd();
                if (CommentListFragment.this.getActivity() != null)
                    CommentListFragment.this.onLoadEnd();
            }
        };
        return task;
    }

    protected CommentListEntity createPage(String data) throws Exception {
        // Gson maps the JSON onto CommentListEntity; malformed JSON throws out to onDataReceived's
        // caller.
        return new Gson().fromJson(data, CommentListEntity.class);
    }
}
