/*
 * Parses one page of list results into ListItems. page_info and datas are both optional: an object
 * missing them yields index -1, count 0 and no items. getItems returns the live list.
 */
package com.calbedor.types;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 列表接口返回的一页：{"page_info":{"page_index":N,"page_count":C},"datas":[...]}，datas 的每项为一个 ListItem。
 */
public class Page {
	private final ArrayList<ListItem> items = new ArrayList<ListItem>();
	private int pageIndex = -1;
	private int pageCount;

	public Page(JSONObject obj) throws JSONException {
		JSONObject info = obj.optJSONObject("page_info");
		if (info != null) {
			// A page_info without page_index still gives -1.
			pageIndex = info.optInt("page_index", -1);
			pageCount = info.optInt("page_count", 0);
		}
		JSONArray datas = obj.optJSONArray("datas");
		if (datas != null) {
			for (int i = 0; i < datas.length(); i++) {
				// getJSONObject throws when an element is not an object, which aborts the whole
				// page.
				items.add(new ListItem(datas.getJSONObject(i)));
			}
		}
	}

	public ArrayList<ListItem> getItems() {
		return items;
	}

	/** 本页的页号，接口没有给出时为 -1 */
	public int getPageIndex() {
		return pageIndex;
	}

	/** 总页数 */
	public int getCount() {
		return pageCount;
	}
}
