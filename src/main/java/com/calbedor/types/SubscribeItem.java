/*
 * A subscription flag that can change, paired with a final name. SubscribeList matches channels to
 * items by this name.
 */
package com.calbedor.types;

/**
 * 一条订阅记录：栏目名及是否已订阅
 */
public class SubscribeItem {
	private final String mName;
	private boolean mSubscribed;

	public SubscribeItem(String name, boolean subscribed) {
		mName = name;
		mSubscribed = subscribed;
	}

	public String getName() {
		return mName;
	}

	public boolean isSubscribed() {
		return mSubscribed;
	}

	public void setSubscribed(boolean subscribed) {
		mSubscribed = subscribed;
	}
}
