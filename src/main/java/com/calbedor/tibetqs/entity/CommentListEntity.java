/*
 * Pages comment items. Both page getters return 0 when page_info is null, so a missing page_info
 * reads as page 0 of 0.
 */
package com.calbedor.tibetqs.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取评论列表返回值范例
 *
 */
public class CommentListEntity implements Serializable {
	private int code;
	private PageInfo  page_info;
	private ArrayList<CommentListItem> datas = new ArrayList<CommentListEntity.CommentListItem>();
	

	public int getPageCount(){
		return page_info==null?0:page_info.page_count;
	}
	
	public int getPageIndex(){
		return page_info==null?0:page_info.page_index;
	}

	public ArrayList<CommentListItem> getDatas() {
		return datas;
	}
	
	public class CommentListItem implements Serializable {
		public String name;
		public String dateline;
		public String image;
		public String city;
		public String message;
	}
	
	/**
	 * This inner class also serves as the page type of SpecialtyListEntity and
	 * TouristSpotListEntity.
	 */
	public class PageInfo implements Serializable {
		public int page_index;
		public int page_count;
	}
}
