/*
 * Pages tourist spots in the same way as SpecialtyListEntity. datas holds TouristSpot entries,
 * each with its own list of TouristSpotImage, and the page getters read a
 * CommentListEntity.PageInfo.
 */
package com.calbedor.tibetqs.convenience.entity;

import com.calbedor.tibetqs.entity.CommentListEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class TouristSpotListEntity implements Serializable {
	private CommentListEntity.PageInfo  page_info;
	
	/**
	 * page_info has no null check, so it must be set before either page getter is called.
	 */
	public int getPageCount(){
		return page_info.page_count;
	}
	
	public int getPageIndex(){
		return page_info.page_index;
	}
	
	private ArrayList<TouristSpot> datas = new ArrayList<TouristSpotListEntity.TouristSpot>();
	
	public class TouristSpotImage implements Serializable {
		public String spotImage;
	}
	/**
	 * A non-static inner class, so each spot keeps a reference to its enclosing list.
	 */
	public class TouristSpot implements Serializable {
		public String commenturl;
		public String spotname;
		public ArrayList<TouristSpotImage> spotsimage = new ArrayList<TouristSpotListEntity.TouristSpotImage>();
		public String spotaddress;
		public String starcount;
		public String ticketprice;
		public String commentcount;
		public String readcount;
		public String spotspecial;
		public String spotlevel;
	}
	
	public ArrayList<TouristSpot> getDatas() {
		return datas;
	}
	
}
