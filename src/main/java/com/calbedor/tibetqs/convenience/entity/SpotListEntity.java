/*
 * Pages a list of spot records. datas holds the SpotItem entries, and getPageCount and
 * getPageIndex read from the nested PageInfo, which must be set before either is called.
 */
package com.calbedor.tibetqs.convenience.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SpotListEntity  implements Serializable {

	private PageInfo  page_info;
	private ArrayList<SpotItem> datas = new ArrayList<SpotItem>();
	
	public ArrayList<SpotItem> getDatas(){
		return datas;
	}
	
	public int getPageCount(){
		return page_info.page_count;
	}
	
	public int getPageIndex(){
		return page_info.page_index;
	}
	

	/**
	 * A static nested class, so items hold no reference to the list. Field names such as
	 * _DOCPUBURL, _MetaDataId, jdpic_files, jdmap and plsce match keys that
	 * CommonConvenienceEntity looks up.
	 */
	public static class SpotItem implements Serializable {
		public String _CrUser;
		public int _WCMMetaTabletravelID;
		public int _SITEID;
		public int _MetaDataId;
		public int _ChannelId;
		public String _DOCPUBURL;
		/**
		 * Publication and creation times are held as structured Time objects rather than strings.
		 */
		public Time _DOCPUBTIME;
		public Time _CrTime;
		public String title;
		public String jdpic_files;
		public String type;
		public String onsale;
		public String charge;
		public String info;
		public String plsce;
		public String traffic;
		public String yysj;
		public String tel;
		public String weibocode;
		public String weixincode;
		public String urlphone;
		public String area;
		public String activity;
		public String activityurl;
		public String jdmap;
		public String weibologo_files;
		public String weibourl;
		public String weixinlogo_files;
		public String weiboname;
		public String weixinname;
		public String ticket;
		public String fbrq;
		public String weiboqrcode_files;
		public String weixinqrcode_files;
		public String urlphoneqrcode_files;
		public String notice;
		public String nature;
		public String parking;
		public String characteristic;
		public String culture;
	}
	
	/**
	 * Holds both numeric parts and preformatted text; it has no logic, so nothing keeps the
	 * numbers and the strings consistent.
	 */
	public static class Time implements Serializable {
		public int minutes;
		public int month;
		public int seconds;
		public int hours;
		public int date;
		public String TRSFormat;
		public String fullTime;
		public String fullDate;
		public int thisMonthDays;
		public int year;
	}
	
	/**
	 * A page type separate from CommentListEntity.PageInfo that also carries a count.
	 */
	public static class PageInfo implements Serializable {
		public int page_index;
		public int page_count;
		public int count;
	}
}
