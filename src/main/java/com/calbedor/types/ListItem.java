/*
 * One flat record for every kind of list row. The JSON constructor reads each field through
 * JSONObjectHelper; the alias arrays let payloads keyed differently fill the same field, and each
 * call passes its own fallback. Only url has a setter, so after parsing an item changes only
 * through setUrl.
 */
package com.calbedor.types;

import net.endlessstudio.util.json.JSONObjectHelper;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 列表项：活动、互动帖子、搜索结果（网站、微博、微信、黄页、领导）以及它们的收藏内容。
 * 同一字段在不同接口中的键名不同，*_NAMES 按顺序列出各自的键，取第一个存在的。
 */
public class ListItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Even single-key fields go through arrays, so every field uses the same alias lookup.
	 */
	private static final String[] ID_NAMES = {"tid"};
	/**
	 * Order decides ties: an object carrying both name and title gets name. A post with only
	 * subject still gets a title.
	 */
	private static final String[] TITLE_NAMES = {"name", "title", "subject", "weiboaccount", "wxname"};
	/**
	 * photo_files also appears in QYLOGO_NAMES, so one value can fill both imgUrl and qylogoUrl.
	 */
	private static final String[] IMGURL_NAMES = {"image_url", "photo_files"};
	private static final String[] URL_NAMES = {"_DOCPUBURL"};
	/**
	 * description feeds both summary and baseinfo; baseinfo alone also falls back to introduce.
	 */
	private static final String[] SUMMARY_NAMES = {"description"};
	private static final String[] METADATAID_NAMES = {"_MetaDataId"};
	/**
	 * wxaccount wins over yewu, which wins over source.
	 */
	private static final String[] SOURCE_NAMES = {"wxaccount", "yewu", "source"};
	private static final String[] BASEINFO_NAMES = {"description", "introduce"};
	private static final String[] QYLOGO_NAMES = {"qylogo_files", "photo_files"};

	private String id;
	private String title;
	private String imgUrl;
	private String url;
	private String summary;
	private String metaDataId;
	// 活动
	private String starttimefrom;
	private String starttimeto;
	private String applynumber;
	private String status;
	private int isbaoming;
	// 互动帖子
	private String author;
	private String date;
	private String reads;
	private String comments;
	/**
	 * Starts true, so items from the no-argument constructor count as checked.
	 */
	private boolean isChecked = true;
	private String category;
	private String fid;
	// 搜索结果
	private String source;
	private String authentication;
	private String rzzl;
	private String sohoaccount;
	private String wyaccount;
	private String xhwaccount;
	private String qqaccount;
	private String sinaaccount;
	private String rmwaccount;
	private String weibocodeImageUrl;
	private String weixincodeImageUrl;
	private String baseinfo;
	private String qylogoUrl;
	private String type;
	private String address;
	private String email;
	private String weixincode;
	private String zipcode;
	private String tel;

	/**
	 * Leaves every string null, isbaoming 0 and isChecked true.
	 */
	public ListItem() {
	}

	public ListItem(JSONObject obj) {
		JSONObjectHelper helper = new JSONObjectHelper(obj);
		id = helper.getString(ID_NAMES, null);
		title = helper.getString(TITLE_NAMES, null);
		imgUrl = helper.getString(IMGURL_NAMES, null);
		url = helper.getString(URL_NAMES, null);
		summary = helper.getString(SUMMARY_NAMES, null);
		metaDataId = helper.getString(METADATAID_NAMES, null);
		starttimefrom = helper.getString("starttimefrom", null);
		starttimeto = helper.getString("starttimeto", null);
		applynumber = helper.getString("applynumber", null);
		status = helper.getString("status", null);
		// The fallback of 0 makes a missing key read as not signed up.
		isbaoming = helper.getInt("isbaoming", 0);
		author = helper.getString("author", null);
		// The JSON keys dateline, views and replies differ from the field names date, reads and
		// comments.
		date = helper.getString("dateline", null);
		reads = helper.getString("views", null);
		comments = helper.getString("replies", null);
		// Only the number 1 maps to true. A missing key gives the fallback 1, so true; 0 or 2 give
		// false.
		isChecked = helper.getInt("ischecked", 1) == 1;
		category = helper.getString("fidname", null);
		fid = helper.getString("fid", null);
		source = helper.getString(SOURCE_NAMES, null);
		authentication = helper.getString("authentication", null);
		rzzl = helper.getString("rzzl", null);
		sohoaccount = helper.getString("sohoaccount", null);
		wyaccount = helper.getString("wyaccount", null);
		xhwaccount = helper.getString("xhwaccount", null);
		qqaccount = helper.getString("qqaccount", null);
		sinaaccount = helper.getString("sinaaccount", null);
		rmwaccount = helper.getString("rmwaccount", null);
		// Both QR image fields come from keys ending in _files.
		weibocodeImageUrl = helper.getString("sinaqrcode_files", null);
		weixincodeImageUrl = helper.getString("qrcode_files", null);
		// An object with neither description nor introduce leaves baseinfo null.
		baseinfo = helper.getString(BASEINFO_NAMES, null);
		qylogoUrl = helper.getString(QYLOGO_NAMES, null);
		type = helper.getString("type", null);
		address = helper.getString("address", null);
		email = helper.getString("email", null);
		weixincode = helper.getString("weixincode", null);
		zipcode = helper.getString("zipcode", null);
		tel = helper.getString("tel", null);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The only mutator, so callers can replace the address after parsing.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getSummary() {
		return summary;
	}

	public String getMetaDataId() {
		return metaDataId;
	}

	/** 活动开始时间 */
	public String getStarttimefrom() {
		return starttimefrom;
	}

	/** 活动结束时间 */
	public String getStarttimeto() {
		return starttimeto;
	}

	/** 已报名人数 */
	public String getApplynumber() {
		return applynumber;
	}

	/** 活动状态（列表中 "2" 为已结束） */
	public String getStatus() {
		return status;
	}

	/** 当前用户是否已报名，1 为已报名 */
	public int getIsbaoming() {
		return isbaoming;
	}

	public String getAuthor() {
		return author;
	}

	public String getDate() {
		return date;
	}

	/** 阅读数 */
	public String getReads() {
		return reads;
	}

	/** 回复数 */
	public String getComments() {
		return comments;
	}

	/** 帖子是否已通过审核；未审核的帖子不能分享 */
	public boolean getIsChecked() {
		return isChecked;
	}

	/** 帖子所在版块名称 */
	public String getCategory() {
		return category;
	}

	/** 帖子所在版块编号 */
	public String getFid() {
		return fid;
	}

	public String getSource() {
		return source;
	}

	public String getAuthentication() {
		return authentication;
	}

	/** 认证资料 */
	public String getRzzl() {
		return rzzl;
	}

	public String getSohoaccount() {
		return sohoaccount;
	}

	public String getWyaccount() {
		return wyaccount;
	}

	public String getXhwaccount() {
		return xhwaccount;
	}

	public String getQqaccount() {
		return qqaccount;
	}

	public String getSinaaccount() {
		return sinaaccount;
	}

	public String getRmwaccount() {
		return rmwaccount;
	}

	/** 微博二维码图片 */
	public String getWeibocodeImageUrl() {
		return weibocodeImageUrl;
	}

	/** 微信二维码图片 */
	public String getWeixincodeImageUrl() {
		return weixincodeImageUrl;
	}

	public String getBaseinfo() {
		return baseinfo;
	}

	/** 企业标志图片 */
	public String getQylogoUrl() {
		return qylogoUrl;
	}

	public String getType() {
		return type;
	}

	public String getAddress() {
		return address;
	}

	public String getEmail() {
		return email;
	}

	public String getWeixincode() {
		return weixincode;
	}

	public String getZipcode() {
		return zipcode;
	}

	public String getTel() {
		return tel;
	}
}
