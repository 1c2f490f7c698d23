/*
 * Adapts DocumentListFragment to search lists: each page is requested by appending a PageIndex
 * query parameter to the configured URL, and the fragment's title picks the row adapter. After the
 * base class handles each delivered page, the list's pull-to-refresh indicator is closed 300 ms
 * later.
 */
package com.calbedor.tibetqs.search.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.fragment.DocumentListFragment;
import com.calbedor.tibetqs.search.adapter.LeaderSearchAdapter;
import com.calbedor.tibetqs.search.adapter.WebNaviAdapter;
import com.calbedor.tibetqs.search.adapter.WeiboListAdapter;
import com.calbedor.tibetqs.search.adapter.WeixinListAdapter;
import com.calbedor.tibetqs.search.adapter.YellowPageAdapter;
import com.calbedor.types.ListItem;
import com.calbedor.types.Page;

/**
 * 用于进行各种所有显示数据列表的Fragment的基类 具有一个应用内容的容器，传入数据就可以进行数据加载
 * 
 */
public class BaseSearchFragment extends DocumentListFragment {

	/**
	 * This override and onCreateView only delegate to DocumentListFragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * 重写父类实现创建新的请求 url 需要增加当前的pageIndex
	 */
	@Override
	protected String getRequestUrl(int pageIndex) {
		// 请求的地址
		Log.e("WLH", "BaseSearchFragment url:" + getUrl() + "&PageIndex="
				+ pageIndex);
		// Example: ...?q=a with pageIndex 2 gives ...?q=a&PageIndex=2; page numbers are passed
		// through unchanged.
		return getUrl() + "&PageIndex=" + pageIndex;

	}

	/**
	 * Tapping a row does nothing here; any title not matched by createAdapter falls back to
	 * WebNaviAdapter.
	 */
	@Override
	protected void onItemClick(ListItem item) {
	}

	/** 实现创建Adapter **/
	@Override
	protected AbsListAdapter createAdapter() {
		// 根据不同的标题,使用不同的适配器
		if (getTitle().equals("西藏黄页"))
			return new YellowPageAdapter(getActivity());
		else if (getTitle().equals("网站导航"))
			return new WebNaviAdapter(getActivity());
		else if (getTitle().equals("高层动态"))
			return new LeaderSearchAdapter(getActivity());
		else if (getTitle().equals("微博搜索"))
			return new WeiboListAdapter(getActivity());
		else if (getTitle().equals("微信搜索"))
			return new WeixinListAdapter(getActivity());
		else
			return new WebNaviAdapter(getActivity());
	}

	@Override
	public void showLoading() {
		// 首次加载的时候才显示出来
		super.showLoading();
	}

	/*
	 * 设置显示内容的url path
	 */
	@Override
	public void setURL(String Url) {
		super.setURL(Url);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calbedor.fragment.DocumentListFragment#showRefreshing()
	 */
	@Override
	public void showRefreshing() {
		super.showRefreshing();
	}

	@Override
	protected void onDataReceived(Page page) {

		super.onDataReceived(page);
		// The indicator is closed after the base class has handled the page, on a 300 ms delay
		// posted to the list view.
		getListView().postDelayed(new Runnable() {

			@Override
			public void run() {
				getListView().onRefreshComplete();
			}
		}, 300);

	}

}
