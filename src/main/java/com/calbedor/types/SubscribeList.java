/*
 * An ArrayList of SubscribeItems under one tag. Lookups compare Channel titles with item names in
 * a linear scan. setSubscribed updates the in-memory item and SubscribeDB under the same tag.
 */
package com.calbedor.types;

import android.content.Context;

import com.calbedor.db.SubscribeDB;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个栏目列表（tag，即栏目列表的地址）的订阅记录，按保存的顺序排列。setSubscribed 同时写入 SubscribeDB。
 */
public class SubscribeList extends ArrayList<SubscribeItem> {
	private final String mTag;

	public SubscribeList(String tag) {
		mTag = tag;
	}

	public String getTag() {
		return mTag;
	}

	/**
	 * 已订阅的记录
	 */
	public List<SubscribeItem> getSubscribeItems() {
		List<SubscribeItem> items = new ArrayList<SubscribeItem>();
		// Returns a new list in stored order, but the items are shared, so toggling one also
		// changes this list.
		for (SubscribeItem item : this) {
			if (item.isSubscribed()) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * 是否有已订阅的记录对应 channels 中的某个栏目
	 */
	public boolean hasSubscribedItem(List<Channel> channels) {
		for (Channel channel : channels) {
			if (isSubscribed(channel)) {
				return true;
			}
		}
		return false;
	}

	public boolean isSubscribed(Channel channel) {
		// A title with no record counts as not subscribed.
		SubscribeItem item = find(channel.getTitle());
		return item != null && item.isSubscribed();
	}

	/**
	 * 记录栏目的订阅状态：已有记录则改状态（位置不变），否则加在末尾
	 */
	public void setSubscribed(Context context, Channel channel, boolean subscribed) {
		// With duplicate names, find returns the first, so only that entry changes.
		SubscribeItem item = find(channel.getTitle());
		if (item == null) {
			add(new SubscribeItem(channel.getTitle(), subscribed));
		} else {
			item.setSubscribed(subscribed);
		}
		// The DB is written on every call, even when the state did not change.
		SubscribeDB.getInstance(context).setSubscribed(mTag, channel.getTitle(), subscribed);
	}

	private SubscribeItem find(String name) {
		for (SubscribeItem item : this) {
			if (item.getName().equals(name)) {
				return item;
			}
		}
		return null;
	}
}
