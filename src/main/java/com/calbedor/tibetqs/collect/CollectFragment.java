/*
 * Shows one category of the user's saved items in a pull-to-refresh list, fetching JSON pages from
 * a URL and rendering them with an adapter chosen by the category title. onCreateView builds the
 * list, wires pull-down to a page-1 reload and pull-up to the next page, then posts the first
 * load. Every load runs through a LoadWCMJsonTask whose callbacks lead back into onDataReceived,
 * onDataError, onLoadStart and onLoadEnd. The paging fields carry state from a request to its
 * response. setCategory and setUrl are meant to be called together before a reload, because the
 * adapter is rebuilt from category only when the next response arrives after a URL change.
 */
package com.calbedor.tibetqs.collect;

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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.etsy.android.grid.ExtendableListView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calbedor.fragment.AbsUrlFragment;
import com.calbedor.readhistory.ReadHistoryManager;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.adapter.ActiveAdapter;
import com.calbedor.tibetqs.adapter.PreferenceAdapter;
import com.calbedor.tibetqs.convenience.adapter.CommonConvenienceAdapter;
import com.calbedor.tibetqs.search.adapter.WeiboListAdapter;
import com.calbedor.tibetqs.search.adapter.WeixinListAdapter;
import com.calbedor.tibetqs.search.adapter.YellowPageAdapter;
import com.calbedor.types.Channel;
import com.calbedor.util.ReLoginUtil;
import com.calbedor.util.StringUtil;
import com.calbedor.wcm.LoadWCMJsonTask;

import net.endlessstudio.util.Util;

import org.json.JSONObject;

public class CollectFragment extends AbsUrlFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "CommentListFragment";

    public static final String EXTRA_CATEGORY = "category";

    /**
     * Zero marks "no page loaded yet"; the first real request is always for page 1.
     */
    public static final int INIT_PAGE = 0;

    private int mCurrentIndex = INIT_PAGE;

    private View mContnetView;

    //listview
    private PullToRefreshAdapterViewBase mListView;
    private View mLoadingView;

    /**
     * Becomes false once the last page has arrived; a pull-up then only shows a toast and closes
     * the footer.
     */
    private boolean mHasMore = true;

    private Channel category = null;
    /**
     * Set by setUrl and consumed by onDataReceived(page), which swaps in a fresh adapter for the
     * current category before applying the new rows.
     */
    private boolean isUrlChanged = false;

    private BaseAdapter mAdapter;
    /**
     * mIsRefresh records whether the request in flight was a refresh, so onDataReceived knows to
     * drop old rows; mHasRefresh stays true after the first refresh so later loads skip the cache
     * path.
     */
    private boolean mIsRefresh;
    private boolean mHasRefresh;

    private View mRefreshableView;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Chooses the page to request: a refresh or an empty list asks for page 1, otherwise
     * mCurrentIndex + 1. For example, after page 2 has arrived, a pull-up requests page 3. The
     * cached path is taken only while needCacheResult() is true and no refresh has happened yet.
     */
    public void loadData(boolean isRefresh) {
        mIsRefresh = isRefresh;
        if (isRefresh) {
            mHasRefresh = true;
        }
        if (isRefresh || mAdapter.getCount() == 0) {
            mCurrentIndex = INIT_PAGE;
        }
        int requestIndex = isRefresh || mAdapter.getCount() == 0 ? 1 : mCurrentIndex + 1;
        String url = getRequestUrl(requestIndex);
        if (needCacheResult() && !mHasRefresh) {
            loadData(url);
        } else {
            loadDataRemote(url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout comes from getViewID() and must contain list_view and loading_view.
        mContnetView = inflater.inflate(getViewID(), null);
        mListView = (PullToRefreshAdapterViewBase) mContnetView.findViewById(R.id.list_view);
        Bundle bundle = getArguments();
        // The arguments must hold a Channel under EXTRA_CATEGORY, because createAdapter reads its
        // title.
        category = (Channel) bundle.getSerializable(EXTRA_CATEGORY);
        mLoadingView = mContnetView.findViewById(R.id.loading_view);
        mRefreshableView = mListView.getRefreshableView();

        // Only ListView or ExtendableListView is supported; any other view type returns a null
        // view before the adapter and listeners are set.
        if (mRefreshableView instanceof ListView || mRefreshableView instanceof ExtendableListView) {
            ((AbsListView) mRefreshableView).setSelector(new ColorDrawable(Color.TRANSPARENT));
        } else {
            Log.e(TAG, "ExpandableListView or ExpandablePinterest needed");
            return null;
        }

        // If both canRefresh and canLoadMore return false, the mode is left at the library
        // default.
        if (canRefresh() && canLoadMore()) {
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else if (canRefresh() && !canLoadMore()) {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (!canRefresh() && canLoadMore()) {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }

        mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener() {
            @Override
            public void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // While the list is pulled from the top, the header shows when the page-1 URL was
                // last read from ReadHistoryManager; a stored time of 0 shows "-".
                if ((state == PullToRefreshBase.State.PULL_TO_REFRESH || state == PullToRefreshBase.State.REFRESHING) && direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                    long time = ReadHistoryManager.getInstance(getActivity()).getTime(getRequestUrl(1));
                    String time_show = time == 0 ? "-" : Util.getRefreshDisplayTime(time);
                    mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(time_show + "更新");
                }
            }
        });

        // The container is added as a list header only when getTopView returns a view, and here it
        // always returns null.
        FrameLayout topViewContainer = new FrameLayout(getActivity());
        View topView = getTopView(topViewContainer);
        if (topView != null) {
            if (mRefreshableView instanceof ListView) {
                ((ListView) mRefreshableView).addHeaderView(topViewContainer);
            } else if (mRefreshableView instanceof ExtendableListView) {
                ((ExtendableListView) mRefreshableView).addHeaderView(topViewContainer);
            }
            if (topView.getLayoutParams() == null) {
                topView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
            topViewContainer.addView(topView);
        }

        // The adapter must exist before any load, because loadData and hasContent call
        // mAdapter.getCount().
        mAdapter = createAdapter();
        mListView.setAdapter(mAdapter);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without more pages no request will end the pull, so the footer is closed by hand
                // after 300 ms.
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

        // Posting defers the first load until onCreateView has returned. With an empty adapter,
        // loadData(false) requests page 1.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadData(false);
            }
        });
        return mContnetView;
    }

    private View getTopView(FrameLayout container) {
        return null;
    }

    public void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Runs on the list's queue. This is how the activity forces a page-1 reload after it switches
     * category with setUrl.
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
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        }, 700);
    }

    /**
     * When true, the first load reads through the cache with task.start and later loads use
     * startRemote; when false, every load uses startAlwaysRemote.
     */
    protected boolean needCacheResult() {
        return true;
    }

    public boolean hasContent() {
        return mAdapter.getCount() > 0;
    }

    public void setRefresh(boolean isRefresh) {
        this.mIsRefresh = isRefresh;
    }

    /**
     * Applies one received page. The URL-change flag rebuilds the adapter first. Then, for
     * whichever adapter type is active, old rows are cleared on a refresh or when page 1 arrives,
     * and that type's list from the page is appended.
     */
    protected void onDataReceived(QsCollectListEntity page) {
        if (isUrlChanged) {
            mAdapter = createAdapter();
            mListView.setAdapter(mAdapter);
            isUrlChanged = false;
        }
        // The index comes from the server's page, not from the request, and it drives the next
        // request and mHasMore.
        mCurrentIndex = page.getPageIndex();
        if (mAdapter instanceof ActiveAdapter) {
            if (mIsRefresh) {
                ((ActiveAdapter) mAdapter).clear();
            }
            if (mCurrentIndex == 1 && !mIsRefresh) {
                ((ActiveAdapter) mAdapter).clear();
            }
            ((ActiveAdapter) mAdapter).addAll(page.getActiveDatas());
            mAdapter.notifyDataSetChanged();
        }else if(mAdapter instanceof PreferenceAdapter){
            if (mIsRefresh) {
                ((PreferenceAdapter) mAdapter).clear();
            }
            if (mCurrentIndex == 1 && !mIsRefresh) {
                ((PreferenceAdapter) mAdapter).clear();
            }
            ((PreferenceAdapter) mAdapter).addAll(page.getPreferenceDatas());
            mAdapter.notifyDataSetChanged();
        }else if(mAdapter instanceof WeiboListAdapter){
            if (mIsRefresh) {
                ((WeiboListAdapter) mAdapter).clear();
            }
            if (mCurrentIndex == 1 && !mIsRefresh) {
                ((WeiboListAdapter) mAdapter).clear();
            }
            ((WeiboListAdapter) mAdapter).addAll(page.getWeiboDatas());
            mAdapter.notifyDataSetChanged();
        }else if(mAdapter instanceof WeixinListAdapter){
            if (mIsRefresh) {
                ((WeixinListAdapter) mAdapter).clear();
            }
            if (mCurrentIndex == 1 && !mIsRefresh) {
                ((WeixinListAdapter) mAdapter).clear();
            }
            ((WeixinListAdapter) mAdapter).addAll(page.getWeixinDatas());
            mAdapter.notifyDataSetChanged();
        }else if(mAdapter instanceof YellowPageAdapter){
            if (mIsRefresh) {
                ((YellowPageAdapter) mAdapter).clear();
            }
            if (mCurrentIndex == 1 && !mIsRefresh) {
                ((YellowPageAdapter) mAdapter).clear();
            }
            ((YellowPageAdapter) mAdapter).addAll(page.getYellowpageDatas());
            mAdapter.notifyDataSetChanged();
        }else if(mAdapter instanceof CommonConvenienceAdapter){
            if (mIsRefresh) {
                ((CommonConvenienceAdapter) mAdapter).clear();
            }
            if (mCurrentIndex == 1 && !mIsRefresh) {
                ((CommonConvenienceAdapter) mAdapter).clear();
            }
            ((CommonConvenienceAdapter) mAdapter).addAll(page.getConvenienceDatas());
            mAdapter.notifyDataSetChanged();
        }
        // For example, page 2 of 3 leaves more to load, and page 3 of 3 stops pull-up loading;
        // canLoadMore() returning false also stops it.
        mHasMore = mCurrentIndex < page.getPageCount() && canLoadMore();
        // The "empty category" toast appears only when both the adapter and this page hold no
        // items.
        if (mAdapter.getCount() == 0 && page.getDatas().size() == 0) {
            Toast.makeText(getActivity(), "该分类没有收藏任何内容", Toast.LENGTH_SHORT).show();
        }
        // Closes the pull header or footer once the rows are shown, 300 ms later.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        }, 300);

    }

    protected boolean isRefresh() {
        return mIsRefresh;
    }

    /**
     * A non-empty result must be a JSON object with an integer "code", or a JSONException goes to
     * the caller. Code 1001 hands the message to ReLoginUtil.ReLogin and applies no page; any
     * other code is parsed with Gson and applied.
     */
    public void onDataReceived(String result, boolean isTtl) throws Exception {
        if (StringUtil.isEmpty(result)) {
            QsCollectListEntity page = createPage(result);
            onDataReceived(page);
        } else {
            JSONObject obj = new JSONObject(result);
            int code = obj.getInt("code");
            if(code==1001) {
                ReLoginUtil.ReLogin(getActivity(), obj.getString("message"));
            }
            else {
                QsCollectListEntity page = createPage(result);
                onDataReceived(page);
            }
        }
    }

    /**
     * Toasts only while attached; the exact exception message chooses which of the two texts is
     * shown.
     */
    public void onDataError(Throwable t) {
        if (getActivity() != null) {
            t.printStackTrace();
            if ("网络不给力".equals(t.getMessage())) {
                Toast.makeText(getActivity(), "载入数据失败", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The full loading view appears only over an empty list, so appending a page leaves the
     * existing rows visible.
     */
    protected void onLoadStart() {
        if (!hasContent()) {
            showLoading();
        }
    }

    /**
     * Ends both the loading view and the pull state; the pull state is closed 700 ms later.
     */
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

    public boolean canRefresh() {
        return true;
    }

    public boolean canLoadMore() {
        return true;
    }

    /**
     * Each time the fragment is displayed, it starts a refresh if the page-1 URL was last read
     * longer ago than AUTO_REFRESH_DURATION. A stored time of 0 always qualifies.
     */
    @Override
    public void onDisplay() {
        super.onDisplay();
        System.out.println("fragment on display");
        if (autoRefresh()) {
            long time = ReadHistoryManager.getInstance(getActivity()).getTime(getRequestUrl(1));
            long current = System.currentTimeMillis();
            if (current - time > AUTO_REFRESH_DURATION) {
                getListView().setRefreshing(true);
            }
        }
    }

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, or thirty minutes.
     */
    public static final long AUTO_REFRESH_DURATION = 30 * 60 * 1000;

    public boolean autoRefresh() {
        return true;
    }

    /**
     * Appends the page as an extra query parameter, for example getUrl() + "&page=2", so the URL
     * must already hold a query string.
     */
    protected String getRequestUrl(int pageIndex) {
        return getUrl() + "&page=" + pageIndex;
    }

    private String url;

    /**
     * Resets paging right away but leaves the adapter swap to the next response, so rows of the
     * old category stay visible until then.
     */
    public void setUrl(String url) {
        this.url = url;
        isUrlChanged = true;
        mCurrentIndex = INIT_PAGE;
        mHasMore = true;
    }

    @Override
    public String getUrl() {
        return url;
    }


    public void setCategory(Channel category) {
        this.category = category;
    }


    /**
     *	按分类标题选择适配器
     */
    protected BaseAdapter createAdapter() {
        // Compares the category title with string resources. An unmatched title falls through to
        // CommonConvenienceAdapter, which also takes the channel's tab name and picture.
        if (category.getTitle().equals(getString(R.string.weibo))) {
            return new WeiboListAdapter(getActivity());
        }else if(category.getTitle().equals(getString(R.string.weixin))){
            return new WeixinListAdapter(getActivity());
        }
        else if (category.getTitle().equals(getString(R.string.active))){
            return new ActiveAdapter(getActivity());
        }
        else if (category.getTitle().equals(getString(R.string.preference))){
            return new PreferenceAdapter(getActivity());
        }else if (category.getTitle().equals(getString(R.string.yellowpage))){
            			return new YellowPageAdapter(getActivity());
        }
        else
            return new CommonConvenienceAdapter(getActivity(), category.getTabName(), category.getTitle(), category.getPic());
    }



    /**
     * return layout view
     */
    protected int getViewID() {
        return R.layout.document_list_fragment;
    }

    /**
     * 调用本地缓存
     */
    protected void loadData(String url) {
        // Goes through task.start, the cache-reading path; nothing is started once the fragment is
        // detached.
        LoadWCMJsonTask task = createLoadWcmJsonTask();
        if (getActivity() != null)
            task.start(url);
    }

    protected void loadDataRemote(String url) {
        LoadWCMJsonTask task = createLoadWcmJsonTask();
        if (needCacheResult())
            task.startRemote(url);
        else
            task.startAlwaysRemote(url);
    }

    private LoadWCMJsonTask createLoadWcmJsonTask() {
        // Each callback checks that the fragment is still attached. A response with code 1 only
        // toasts its message, and an empty response toasts a load failure; neither reaches
        // onDataReceived.
        LoadWCMJsonTask task = new LoadWCMJsonTask(getActivity()) {
            @Override
            public void onDataReceived(String result, boolean isTtl) throws Exception {
                if (CollectFragment.this.getActivity() != null) {
                    Log.e("WLH", "collect fragment result:" + result);
                    if(!TextUtils.isEmpty(result)) {
                        JSONObject answer = new JSONObject(result);
                        if(answer.getInt("code")==1){
                            Toast.makeText(CollectFragment.this.getActivity(),answer.getString("message"),Toast.LENGTH_LONG).show();
                        }else
                        CollectFragment.this.onDataReceived(result, isTtl);
                    }
                    else
                    {
                        Toast.makeText(CollectFragment.this.getActivity(),"载入数据失败",Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onError(Throwable t) {
                CollectFragment.this.onDataError(t);
            }

            @Override
            protected void onStart() {
                super.onStart();
                if (CollectFragment.this.getActivity() != null)
                    CollectFragment.this.onLoadStart();
            }

            @Override
            protected void onEnd() {
                super.onEnd();
                if (CollectFragment.this.getActivity() != null)
                    CollectFragment.this.onLoadEnd();
            }
        };
        return task;
    }


    protected QsCollectListEntity createPage(String json) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(json, QsCollectListEntity.class);
    }

}
