/*
 * Lists interaction posts on top of DocumentListFragment. It pages from 0, adds the user id and a
 * 1-based page number to each request, shows rows with PlazaAdapter and opens PlazaDetailActivity
 * on a click.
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
import com.calbedor.tibetqs.activity.PlazaDetailActivity;
import com.calbedor.tibetqs.adapter.PlazaAdapter;
import com.calbedor.types.ListItem;
import com.calbedor.types.Page;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.view.TopBar;

public class PlazaFragment extends DocumentListFragment{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before super.onCreateView runs, so the base class starts from page 0.
		setInitPage(0);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected String getRequestUrl(int start) {
		// Starts 0 and 1 both ask for page=1, and start 2 gives page=2. So the start value is the
		// server page everywhere except 0.
		if(start == 0) {
			return getUrl() + "&uid=" + UserInfo.getUid() + "&page=" + (start + 1);
		} else {
			return getUrl() + "&uid=" + UserInfo.getUid() + "&page=" + start;
		}
	}
	
	@Override
	public String getTitle() {
		return getResources().getString(R.string.interact);
	}
	
	@Override
	protected void updateTopBar(TopBar topbar) {
		super.updateTopBar(topbar);
		topbar.getRightButton().setImageResource(R.drawable.icon_plaza_right);
	}
	
	/**
	 * Passes the item, the base title, the item id as tid and its checked flag.
	 */
	@Override
	protected void onItemClick(ListItem listitem) {
		Intent intent = new Intent(getActivity(),
				PlazaDetailActivity.class);
		intent.putExtra("listitem", listitem);
		intent.putExtra("title", super.getTitle());
		intent.putExtra("tid", listitem.getId());
		intent.putExtra("ischecked", listitem.getIsChecked());
		startActivity(intent);
	}
	
	@Override
	protected AbsListAdapter createAdapter() {
		return new PlazaAdapter(getActivity());
	}
	
	@Override
	protected void onDataReceived(Page result) {
		super.onDataReceived(result);
		// Runs after the base class has handled the page, passing the page's count with false.
		setHasMore(result.getCount(), false);
	}
	
	@Override
	protected Page createPage(String result) {
		Log.e("WLH","result:"+result);
		return super.createPage(result);
	}
}
