/*
 * A Serializable holder pairing a type string with its channels. The list starts empty rather than
 * null. getChannelList hands back the live list, so callers that edit it change this menu.
 */
package com.calbedor.types;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一级栏目（底部各个标签）
 */
public class FirstClassMenu implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private ArrayList<Channel> channelList = new ArrayList<Channel>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<Channel> getChannelList() {
		return channelList;
	}

	public void setChannelList(ArrayList<Channel> channelList) {
		this.channelList = channelList;
	}
}
