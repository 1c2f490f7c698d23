/*
 * Shows the message center as tabs. The base TabFragment loads a channel list, and
 * createChannelList turns each JSON entry into a Channel whose URL requests page 1 of notices for
 * the current user's uid and token. Swiping between pages is turned off. Page selections, and the
 * arrival of the channels as page 0, are passed on to an optional onPageSelectedCallback.
 */
package com.calbedor.tibetqs.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.fragment.TabFragment;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.ui.QsViewPager;
import com.calbedor.types.Channel;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.view.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MessagecenterTabFragment extends TabFragment implements ViewPager.OnPageChangeListener {
	/**
	 * Optional listener, set with setOnDataLoadedCallback. While it is null, page events are
	 * dropped.
	 */
	onPageSelectedCallback dataLoadedCallback;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		((QsViewPager) getViewPager()).setScrollble(false);
		// Page changes arrive in onPageSelected below, which forwards them. The line above stops
		// the pager from scrolling by swipe.
		getTab().setOnPageChangeListener(this);
		return view;
	}
	
	@Override
	protected void updateTopBar(TopBar topbar) {
		topbar.setTitleText("消息中心");
	}
	
	@Override
	protected List<Channel> createChannelList(String json) throws JSONException {
		JSONArray jsonarray = new JSONArray(json);
		List<Channel> channelList = new ArrayList<Channel>();
		// The channel titled "系统消息" requests type system and every other channel requests type
		// activity, both for the stored uid and token at page 1. An empty array gives an empty
		// list.
		for(int i=0;i < jsonarray.length();i++){
			Channel channel = new Channel(jsonarray.getJSONObject(i));
			if(channel.getTitle().equals("系统消息"))
				channel.setUrl(String.format("https://api.example/api.php?mod=xzksMynotice&uid=%s&token=%s&type=%s&page=%s", UserInfo.getUid() , UserInfo.getToken() , "system" , 1));
			else
				channel.setUrl(String.format("https://api.example/api.php?mod=xzksMynotice&uid=%s&token=%s&type=%s&page=%s", UserInfo.getUid() , UserInfo.getToken() , "activity" , 1));
			channelList.add(channel);
		}
		return channelList;
	}
	
	@Override
	public void onDataReceived(List<Channel> datas) {
		super.onDataReceived(datas);
		// Once the channels are set, the first tab is reported as selected, because ViewPager
		// sends no selection event for its initial page.
		if(dataLoadedCallback != null) {
			dataLoadedCallback.onPageSelected(0);
		}
	}
	
	public void setOnDataLoadedCallback(onPageSelectedCallback callback) {
		this.dataLoadedCallback = callback;
	}
	
	@Override
	public void onPageSelected(int index)
	{
		if(dataLoadedCallback != null) {
			dataLoadedCallback.onPageSelected(index);
		}
	}
	
	@Override
	public int getViewID() {
		return R.layout.messagecenter_tab_fragment;
	}
	
	public interface onPageSelectedCallback {
		public void onPageSelected(int index);
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
}
