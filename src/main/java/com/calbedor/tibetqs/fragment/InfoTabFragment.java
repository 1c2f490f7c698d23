/*
 * Shows the subscribed channels, parsed from a JSON channel list, as tabs, and lets the user edit
 * the subscription in a popup. createChannelList keeps every parsed channel in channelList_Total
 * and rebuilds channelList_show from the subscription store keyed by the URL. When the popup's
 * QSScribeView reports a change, dismissing the popup saves the new order and calls loadData to
 * run the cycle again. A broadcast receiver, registered in onCreateView and unregistered in
 * onDestroy, reloads on change and selects a requested tab. current_tab holds that selection until
 * onDataReceived can apply it.
 */
package com.calbedor.tibetqs.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.calbedor.db.SubscribeDB;
import com.calbedor.fragment.TabFragment;
import com.calbedor.tibetqs.QsApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.ui.QSScribeView;
import com.calbedor.types.Channel;
import com.calbedor.types.SubscribeItem;
import com.calbedor.types.SubscribeList;
import com.calbedor.util.Tool;
import com.calbedor.view.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class InfoTabFragment extends TabFragment {
	public static final int DEFALUT_CHANNEL_NUM = 5;
	/**
	 * Every channel from the latest parse, handed to the subscribe view; cleared and refilled on
	 * each parse.
	 */
	private List<Channel> channelList_Total = new ArrayList<Channel>();
	/**
	 * The subset handed back to the base class as tabs; the same list instance is returned each
	 * time, so it is rebuilt in place.
	 */
	private List<Channel> channelList_show = new ArrayList<Channel>();
	private QSScribeView mSubscribeview;
	private ImageView mBtn_Subscribe;
	private SubscribeChangedReceiver receiver = new SubscribeChangedReceiver();
	private PopupWindow popupWindow = null;
	private TopBar topBar;
	private int Yoff = 0;
	/**
	 * Tab index requested by broadcast that has not been applied yet; -1 means none is pending.
	 */
	private int current_tab = -1;
	private Dialog dialog = null;
	private class SubscribeChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent or any other action is ignored.
			if (intent == null || !intent.getAction().equals("com.calbedor.mobileapp.action.subscribe_changed"))
				return;
			// 订阅有变化则重新加载
			if (mSubscribeview != null && mSubscribeview.isSubscribeChanged()) {
				loadData();
			}
			// 设置选择的tab
			current_tab = intent.getIntExtra("selected_title", -1);
			if (current_tab != -1) {
				// An index beyond the current tab count is skipped here; onDataReceived applies it
				// (again, when the subscription changed) once the reload has filled the adapter.
				if(getAdapter().getCount() > current_tab){
					getViewPager().setCurrentItem(current_tab);
					// 不重新加载时已选好，不再待选
					if (mSubscribeview == null || !mSubscribeview.isSubscribeChanged())
						current_tab = -1;
				}
				// The subscribe button is made visible whenever a tab index arrives, whether or
				// not it could be selected yet.
				mBtn_Subscribe.setVisibility(View.VISIBLE);
			}
			// 如果订阅面板显示，则移除
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				// Nulling the field makes the next showPop inflate a fresh layout and QSScribeView
				// built from the current channel list.
				popupWindow = null;
			}
		}
	}

	/**
	 * Toggles the subscription popup: the first call builds it, a call while it is showing
	 * dismisses it, and any other call shows it below the top bar.
	 */
	private void showPop() {
		if (popupWindow == null) {
			// 一个自定义的布局，作为显示的内容
			View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_subscribe, null);
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			// PopupWindow needs a background drawable for outside touches to dismiss it on older
			// platform versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			Log.e("", "yoff:" + Yoff);
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(R.style.subscribe_popwindow_anim_style);
			mSubscribeview = (QSScribeView) contentView.findViewById(R.id.tab_title_subscribe);
			mSubscribeview.setUrl(getUrl(), channelList_Total);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Restores the tab strip and button; only a changed subscription is saved and
					// reloaded, so closing without edits costs no request.
					getTab().setVisibility(View.VISIBLE);
					mBtn_Subscribe.setVisibility(View.VISIBLE);
					if (mSubscribeview.isSubscribeChanged()) {
						mSubscribeview.saveSubscribeOrder();
						loadData();
					}
				}
			});
		} else {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				return;
			}
		}
		popupWindow.showAsDropDown(getTopBar());
	}
	
	/**
	 * Dialog-based counterpart to showPop with the same toggle behaviour; its window is shifted up
	 * by 60 and shortened by the size60 dimension.
	 */
	private void showDialog() {
		if (dialog == null) {
			dialog = new Dialog(getActivity(), R.style.categorydialog);
			View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_subscribe, null);
			dialog.setContentView(contentView);
			Window win = dialog.getWindow();
			WindowManager.LayoutParams params = win.getAttributes();
            params.x = 0;
            params.y = -60;
            params.height = QsApplication.app().getScreenHeight() - Tool.dip2px(getActivity(), getResources().getDimension(R.dimen.size60));
            win.setAttributes(params);
            
			mSubscribeview = (QSScribeView) contentView.findViewById(R.id.tab_title_subscribe);
			mSubscribeview.setUrl(getUrl(), channelList_Total);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else { 
			if (dialog.isShowing()) {
				dialog.dismiss();
				return;
			}
		}
		dialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View superView = super.onCreateView(inflater, container, savedInstanceState);
		mBtn_Subscribe = (ImageView)superView.findViewById(R.id.tab_column_down);
		setListeners();
		// Registration happens only with an attached activity; onDestroy unregisters under the
		// same check.
		if (getActivity() != null) {
			registerReceiver();
		}
		return superView;
	}
	
	private void setListeners() {
		mBtn_Subscribe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				showPop();
			}
		});
	}

	@Override
	protected void updateTopBar(TopBar topbar) {
		topBar = topbar;
		topbar.setTitleText("");
		topbar.addTitleLogo(R.drawable.title_logo, Tool.dip2px(getActivity(), 10), Tool.dip2px(getActivity(), 10));
		// Yoff keeps the top bar height; showPop only logs it.
		Yoff = topbar.getHeight();
	}
	
	
	@Override
	public String getUrl() {
		com.calbedor.util.log.Log.e("InfoTabFragment", "Url:"+super.getUrl());
		return super.getUrl();
	}

	@Override
	public int getViewID() {
		return R.layout.qs_tab_fragment;
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calbedor.mobileapp.action.subscribe_changed");
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * Parses the data as a JSON array, tags each channel with type "103", and returns only the
	 * shown subset, not the full list.
	 */
	@Override
	protected List<Channel> createChannelList(String data) throws JSONException {
		// 保存总频道
		JSONArray array = new JSONArray(data);
		ArrayList<Channel> list = new ArrayList<Channel>();
		for (int i = 0; i < array.length(); i++) {
			Channel c = new Channel(array.getJSONObject(i));
			c.setType("103");
			list.add(c);
		}
		channelList_Total.clear();
		channelList_Total.addAll(list);
		// For example, three parsed channels of which only the second is subscribed yield a single
		// tab.
		showSubscribeChannel(list);
		return channelList_show;
	}

	// 计算展示的频道
	private void showSubscribeChannel(ArrayList<Channel> list) {
		channelList_show.clear(); // 清空展示的频道
		// 获取订阅频道
		SubscribeList mSubscribeList = SubscribeDB.getInstance(getActivity()).getList(getUrl());
		// The stored list is used only if it is non-empty and matches at least one parsed channel;
		// otherwise the fixed channels become the default.
		if (mSubscribeList != null && mSubscribeList.size() > 0 && list != null && mSubscribeList.hasSubscribedItem(list)) {
			com.calbedor.util.log.Log.e("WLH","mSubscribeList.size() :"+mSubscribeList.size()+" mSubscribeList.getSubscribeItems().size():"+mSubscribeList.getSubscribeItems().size());
			// The outer loop runs over stored items, so tabs follow the saved order: items stored
			// as [B, A], both subscribed, give tabs B then A whatever the parse order.
			for (SubscribeItem item : mSubscribeList) {
				for (Channel channel : list) {
					if (item.getName().equals(channel.getTitle()) && mSubscribeList.isSubscribed(channel)) {
						channelList_show.add(channel);
					}
				}
			}

		} else {
			// 尚无订阅记录时，默认展示固定频道
			for (int i = 0; i < list.size(); i++) {
				Channel channel = list.get(i);
				if (channel.getIsFixed() == 1) {
					// Every parsed channel's state is written from its fixed flag, so the next
					// parse finds a stored record.
					mSubscribeList.setSubscribed(getActivity(), channel, true);
					channelList_show.add(channel);
				} else {
					mSubscribeList.setSubscribed(getActivity(), channel, false);
				}

			}

		}

	}

	@Override
	public void onDataReceived(List<Channel> channel) {
		super.onDataReceived(channel);
		// The base class runs first, so the adapter holds the new channels before the pending tab
		// index is checked against its count.
		notifyChannelDataChanged();
		// Reapplies a tab chosen by broadcast, which may arrive before the adapter holds the
		// reloaded channels; once applied it is no longer pending.
		if (current_tab != -1 && getAdapter().getCount() > current_tab) {// 这个在加载完毕进行选择特定的tab
			getViewPager().setCurrentItem(current_tab);
			current_tab = -1;
		}
	}
	@Override
	public void onDestroy() {
		if (getActivity() != null) {
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
