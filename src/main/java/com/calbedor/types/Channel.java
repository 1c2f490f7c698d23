/*
 * A Serializable channel record built from a JSON object in which only title is required. The
 * other fields fall back to null or 0, so callers must handle a missing url, type, table name, pic
 * or items. Being Serializable lets it travel as an Intent extra, as TypeView sends it.
 */
package com.calbedor.types;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 栏目：标题、数据地址、类型（决定用哪个 Fragment 显示）及便民栏目的附加信息
 */
public class Channel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String url;
	private String type;
	/** 检索服务的表名（便民栏目） */
	private String tabName;
	private String pic;
	/** 便民栏目的检索条件 "id;name" */
	private String items;
	private int isShow;
	private int isFixed;

	public Channel() {
	}

	public Channel(JSONObject obj) throws JSONException {
		// getString throws JSONException when title is absent, so a channel without a title is
		// rejected instead of built.
		title = obj.getString("title");
		url = obj.optString("url", null);
		type = obj.optString("type", null);
		tabName = obj.optString("tabName", null);
		pic = obj.optString("pic", null);
		items = obj.optString("items", null);
		// Absent flags read as 0.
		isShow = obj.optInt("isShow", 0);
		isFixed = obj.optInt("isFixed", 0);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTabName() {
		return tabName;
	}

	public String getPic() {
		return pic;
	}

	public String getItems() {
		return items;
	}

	public int getIsShow() {
		return isShow;
	}

	public int getIsFixed() {
		return isFixed;
	}
}
