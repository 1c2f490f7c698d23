/*
 * Lists local activities posted by the current user by plugging into DocumentListFragment. It
 * supplies the request URL, the adapter, the title and the top bar icon, and reacts to row taps.
 * Each request URL appends the user's uid as authorid and a page number to the base URL from
 * getUrl(). A tapped row opens ActiveDetailActivity with the item's id, status and the item
 * itself.
 */
package com.calbedor.tibetqs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.fragment.DocumentListFragment;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.activity.ActiveDetailActivity;
import com.calbedor.tibetqs.adapter.ActiveAdapter;
import com.calbedor.types.ListItem;
import com.calbedor.types.Page;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.view.TopBar;

/**
 * 同城活动列表Fragment
 *
 */
public class ActiveFragment extends DocumentListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    protected String getRequestUrl(int requestIndex) {
        String url = null;

        // Index 0 is shifted to page 1, while any other index is used as is, so both 0 and 1
        // request page=1 and 2 requests page=2.
        if (requestIndex == 0) {
            Log.e("WLH", "url:" + getUrl() + "&authorid=" + UserInfo.getUid() + "&page=" + (requestIndex + 1));
            url = getUrl() + "&authorid=" + UserInfo.getUid() + "&page=" + (requestIndex + 1);
        } else {
            Log.e("WLH", "url:" + getUrl() + "&authorid=" + UserInfo.getUid() + "&page=" + requestIndex);
            url = getUrl() + "&authorid=" + UserInfo.getUid() + "&page=" + requestIndex;
        }
        return url;
    }

    @Override
    public String getTitle() {
        return "同城活动";
    }

    /**
     * 定制item点击事件
     */
    @Override
    protected void onItemClick(ListItem item) {
        Intent intent = new Intent(getActivity(), ActiveDetailActivity.class);
        // super.getTitle() is the inherited title, not the "同城活动" returned by this class's
        // override.
        intent.putExtra("title", super.getTitle());
        intent.putExtra("tid", item.getId());
        intent.putExtra("status", item.getStatus());
        // 活动列表项信息
        intent.putExtra("listitem", item);
        startActivity(intent);
    }

    @Override
    protected void updateTopBar(TopBar topbar) {
        super.updateTopBar(topbar);
        topbar.getRightButton().setImageResource(R.drawable.icon_title_setting);
    }


    @Override
    protected AbsListAdapter createAdapter() {
        return new ActiveAdapter(getActivity());
    }

    @Override
    protected void onDataReceived(Page page) {
        super.onDataReceived(page);
        // After the default handling, the has-more state is set again from the page's count, with
        // false as the second argument.
        setHasMore(page.getCount(), false);
    }

    @Override
    protected Page createPage(String data) {
        return super.createPage(data);
    }
}
