/*
 * Hosts a CollectFragment inside a drawer layout whose left menu picks which category of saved
 * items to show. onCreate creates the menu fragment before initView commits it, then initFragment
 * builds a collect URL for the weibo category and passes the matching Channel as an argument. A
 * menu pick updates the column label, closes the drawer and calls onColumnChanged, which points
 * the fragment at the new category URL and forces a page-1 reload. onResume forces the same
 * reload, and both back actions close an open drawer before leaving.
 */
package com.calbedor.tibetqs.collect;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.R;
import com.calbedor.types.Channel;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.view.TopBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QSCollectActicity extends TRSFragmentActivity {

    /**
     * The placeholders are filled in order with the user id, the URL-encoded category title and
     * the token.
     */
    private static final String COLLECT_URL = "https://collect-api.example/api.php?mod=xzksCommentCollectfllist&authorid=%s&category=%s&token=%s";

    private DrawerLayout mDrawerLayout;

    private CollectFragment collect_fragment;
    private QSCollectLeftMenuFragment leftMenuFragment;
    private TextView mTxt_CurrentColumn;
    private String NEWS_SEARCH_URL="http://news-site.example/zixun/toutiao/index.json";

    private boolean isFragmentInit = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qs_collect);
        // Must run before initView, which commits leftMenuFragment into the drawer.
        createLeftFragment();
        initView();
        initFragment();
    }

    private void initFragment() {
        String title = getString(R.string.weibo);
        try {
            // If encoding fails, the raw title is used in the URL.
            title = URLEncoder.encode(title, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format(COLLECT_URL, UserInfo.getUid(), title,UserInfo.getToken());

        collect_fragment = new CollectFragment();
        Bundle args = new Bundle();
        args.putString(CollectFragment.EXTRA_TITLE, "我的收藏");
        Channel c = new Channel();
        c.setTitle(getString(R.string.weibo));
        args.putSerializable(CollectFragment.EXTRA_CATEGORY, c);
        collect_fragment.setArguments(args);
        // Set before the commit so that the fragment's first posted load uses this URL, and so
        // that the first response rebuilds the adapter for the weibo channel.
        collect_fragment.setUrl(url);

        getSupportFragmentManager().beginTransaction().replace(R.id.content, collect_fragment).commit();
        collect_fragment.notifyDisplay();
    }


    private void createLeftFragment() {
        leftMenuFragment = new QSCollectLeftMenuFragment();
        leftMenuFragment.setOnMenuCheckedListener(new QSCollectLeftMenuFragment.OnMenuCheckedListener() {

            @Override
            public void onMenuChecked(Channel s) {
                // The label may be missing from the layout, so it is updated only when it was
                // found.
                if (mTxt_CurrentColumn != null)
                    mTxt_CurrentColumn.setText(s.getTitle());
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                onColumnChanged(s);
            }
        });

    }

    /**
     * Every branch runs the same calls. setCategory comes before setUrl, so the adapter rebuilt on
     * the next response matches the new channel, and showRefreshing starts a page-1 load.
     */
    private void onColumnChanged(Channel s) {
        String title = s.getTitle();
        try {
            title = URLEncoder.encode(title, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format(COLLECT_URL, UserInfo.getUid(), title,UserInfo.getToken());
        if (s.equals(getString(R.string.weibo))) {
            collect_fragment.setCategory(s);
            collect_fragment.setUrl(url);
            collect_fragment.showLoading();
            collect_fragment.showRefreshing();
        }else if(s.equals(getString(R.string.weixin))){
            collect_fragment.setCategory(s);
            collect_fragment.setUrl(url);
            collect_fragment.showLoading();
            collect_fragment.showRefreshing();
        }else if(s.equals(getString(R.string.active))){
            collect_fragment.setCategory(s);
            collect_fragment.setUrl(url);
            collect_fragment.showLoading();
            collect_fragment.showRefreshing();
        }else if(s.equals(getString(R.string.preference))){
            collect_fragment.setCategory(s);
            collect_fragment.setUrl(url);
            collect_fragment.showLoading();
            collect_fragment.showRefreshing();
        }else if(s.equals(getString(R.string.yellowpage))){
            collect_fragment.setCategory(s);
            collect_fragment.setUrl(url);
            collect_fragment.showLoading();
            collect_fragment.showRefreshing();
        }
        else {
            collect_fragment.setCategory(s);
            collect_fragment.setUrl(url);
            collect_fragment.showLoading();
            collect_fragment.showRefreshing();
        }

    }

    private void initView() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.left_drawer, leftMenuFragment).commit();
        mTxt_CurrentColumn = (TextView) findViewById(R.id.qs_collect_current_column);
    }

    /**
     * Toggles the left drawer.
     */
    public void onBtnMenuClick(View v) {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    protected void initializeTopBar(TopBar topBar) {
        topBar.setTitleText("我的收藏");
    }


    @Override
    public void onBtnBackClick(View v) {
        // An open drawer is closed instead of finishing the activity.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, shows the loading view and reloads page 1 of the current category.
        if (collect_fragment != null){
            collect_fragment.showLoading();
            collect_fragment.showRefreshing();
        }
    }
}
