/*
 * Pages a list of specialty items. datas holds the items, and the page getters read the count and
 * index from page_info, which is a CommentListEntity.PageInfo.
 */
package com.calbedor.tibetqs.convenience.entity;

import com.calbedor.tibetqs.entity.CommentListEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class SpecialtyListEntity  implements Serializable {
	private ArrayList<SpecialtyListItem> datas = new ArrayList<SpecialtyListItem>();
	private CommentListEntity.PageInfo  page_info;
	
	/**
	 * Reads page_info with no null check, so page_info must be set before either page getter is
	 * called.
	 */
	public int getPageCount(){
		return page_info.page_count;
	}
	
	public int getPageIndex(){
		return page_info.page_index;
	}
	
	
	/**
	 * A non-static inner class, so each instance keeps a reference to its enclosing list entity.
	 */
	public class SpecialtyImage implements Serializable {
		public String specialtyImage;
	}
	
	public ArrayList<SpecialtyListItem> getDatas() {
		return datas;
	}


	public class SpecialtyListItem implements Serializable {
		public String specialtyname;
		public String price;
		public String baseinfo;
		public String starcount;
		public String commentcount;
		public String commenturl;
		public String favourcount;
		public ArrayList<SpecialtyImage> specialtyimages = new ArrayList<SpecialtyImage>();
	}
}
