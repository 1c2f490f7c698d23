/*
 * Builds one flat listing record from a JSON object, where each field has an array of candidate
 * key names. The constructor passes each array to a JSONObjectHelper and sends the result through
 * the matching setter. Title and base info are stripped of HTML and trimmed on the way in, and the
 * other fields are stored as received. Ticket and type are cut to their first backtick-separated
 * segment only when read. The share image is the first comma-separated entry of the image field.
 */
package com.calbedor.tibetqs.convenience.entity;

import com.calbedor.util.StringUtil;

import java.io.Serializable;

import net.endlessstudio.util.Util;
import net.endlessstudio.util.json.JSONObjectHelper;

import org.json.JSONObject;

public class CommonConvenienceEntity implements Serializable{
	
		/**
		 * Each array holds the candidate key names for one field and is passed whole to
		 * helper.getString in the constructor.
		 */
		String[] TITLE_NAMES = new String[] { "title", "name"};
		String[] BASEINFO_NAMES = new String[]{ "hoteldesc","info","sjinfo","introduce"};
		String[] ADDRESS_NAMES = new String[]{ "pos","plsce","dizhi","address","shopaaddress","lpdz" };
		String[] TIKECT_NAMES = new String[]{ "newlowestprice","newrjxf","newprice","jgqj"};
		/**
		 * A single key rather than an array, so the low-season ticket is read through the helper's
		 * one-name overload.
		 */
		String LOW_SEASON = "newprice2";
		String[] RANK_NAMES = new String[]{ "star"};
		String[] URL_NAMES = new String[]{ "_DOCPUBURL"};
		String[] IMAGEURL_NAMES = new String[]{ "jdpic_files","hotelpic_files","photo_files","dishes_files","phoneurl_files","lptp_files"};
		String[] POINT_NAMES = new String[]{ "didian","jdmap","dizhimap","addressmap","dzmap","shopmapa","lpdt"};
		String[] ID_NAMES = new String[]{ "_MetaDataId" };
		String[] BUSINESSTIME_NAMES = new String[]{"yysj", "businesshours"};
		String[] BUS_NAMES = new String[]{"bus", "traffic"};
		String[] PARK_NAMES = new String[]{"tcinfo","parkinginfo", "tingche"};
		String[] PHONE_NAMES = new String[]{"tel", "shoptela"};
		String[] BESTFOOD_NAMES = new String[]{"bestfood"};
		String[] TYPE_NAMES = new String[]{"type"};
		/**
		 * Entries line up in order with POINT_NAMES, each being that key written as "_" + key +
		 * "_juli"; for example, didian becomes _didian_juli.
		 */
		String[] DISTANCE_NAMES ={"_didian_juli","_jdmap_juli","_dizhimap_juli","_addressmap_juli","_dzmap_juli","_shopmapa_juli","_lpdt_juli"};
		/**
		 * 标题
		 */
		private String title;
		/**
		 * 基本信息
		 */
		private String baseinfo;
		/**
		 * 地址
		 */
		private String address;
		/**
		 * 门票
		 */
		private String tikect;
		/**
		 * 淡季门票
		 */
		private String lowseasonTicket;
		/**
		 * 星级排名
		 */
		private String rank;
		/**
		 * 图片路径
		 */
		private String imageUrl;
		/**
		 * 网址
		 */
		private String url;
		/**
		 * 经纬度
		 */
		private String point;
		/**
		 * 编号
		 */
		private String id;
		/**
		 * 营业时间
		 */
		private String businessTime;
		/**
		 * 公交
		 */
		private String bus;
		/**
		 * 停车信息
		 */
		private String park;
		/**
		 * 联系电话
		 */
		private String phonenumber;
		/**
		 * 最爱
		 */
		private String bestfood;
		/**
		 * 类型
		 */
		private String type;
		/**
		 * 距离
		 */
		private String distance;

		
		/**
		 * Constructor
		 */
		public CommonConvenienceEntity(JSONObject obj) {

			// Every lookup defaults to null, so a field whose keys yield nothing stays null. The
			// setters are called rather than assigning directly, so the HTML stripping in setTitle
			// and setBaseinfo also applies here.
			JSONObjectHelper helper = new JSONObjectHelper(obj);
			
			setTitle(helper.getString(TITLE_NAMES, null));
			setBaseinfo(helper.getString(BASEINFO_NAMES, null));
			setAddress(helper.getString(ADDRESS_NAMES, null));
			setTikect(helper.getString(TIKECT_NAMES, null));
			setLowseasonTicket(helper.getString(LOW_SEASON, null));
			setRank(helper.getString(RANK_NAMES, null));
			setUrl(helper.getString(URL_NAMES, null));
			setImageUrl(helper.getString(IMAGEURL_NAMES, null));
			setPoint(helper.getString(POINT_NAMES, null));
			setId(helper.getString(ID_NAMES, null));
			setBusinessTime(helper.getString(BUSINESSTIME_NAMES, null));
			setBus(helper.getString(BUS_NAMES, null));
			setPark(helper.getString(PARK_NAMES, null));
			setPhonenumber(helper.getString(PHONE_NAMES, null));
			setBestfood(helper.getString(BESTFOOD_NAMES, null));
			setType(helper.getString(TYPE_NAMES, null));
			setDistance(helper.getString(DISTANCE_NAMES, null));
			
		}

		public void setTitle(String title) {
			// The stripped result is trimmed only when it is non-null, so a null title stays null
			// instead of throwing on trim.
			String str = Util.removeHtmlTag(title);
			this.title = (str != null) ? str.trim() : null;
		}

		public String getTitle() {
			return title;
		}

		public void setBaseinfo(String baseinfo) {
			String str = Util.removeHtmlTag(baseinfo);
			this.baseinfo = (str != null) ? str.trim() : null;
		}

		public String getBaseinfo() {
			return baseinfo;
		}

		/**
		 * Stored unchanged, so the full raw value stays in the field; cutting it to the first
		 * segment happens in getTikect.
		 */
		public void setTikect(String tikect) {
			this.tikect = tikect;
		}

		public String getTikect() {
			// Returns only the part before the first backtick, so a stored "80`120" reads back as
			// "80".
			return getSplit(tikect);
		}

		public void setLowseasonTicket(String lowseasonTicket) {
			this.lowseasonTicket = lowseasonTicket;
		}

		public String getLowseasonTicket() {
			return lowseasonTicket;
		}

		public void setRank(String rank) {
			this.rank = rank;
		}

		public String getRank() {
			return rank;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getImageUrl() {
			return imageUrl;
		}
		
		public String getShareImageUrl(){
			// Takes the first comma-separated entry, so "a.jpg,b.jpg" gives "a.jpg". A value made
			// only of commas splits into an empty array and yields null.
			if(!StringUtil.isEmpty(getImageUrl())){
				String[] str = getImageUrl().split(",");
				if(str.length>0){
					return str[0];
				}
			}
			return null;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getAddress() {
			return address;
		}

		public void setPoint(String point) {
			this.point = point;
		}

		public String getPoint() {
			return point;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public void setBusinessTime(String businessTime) {
			this.businessTime = businessTime;
		}

		public String getBusinessTime() {
			return businessTime;
		}

		public void setBus(String bus) {
			this.bus = bus;
		}

		public String getBus() {
			return bus;
		}

		public void setPark(String park) {
			this.park = park;
		}

		public String getPark() {
			return park;
		}

		public void setPhonenumber(String phonenumber) {
			this.phonenumber = phonenumber;
		}

		public String getPhonenumber() {
			return phonenumber;
		}

		public void setBestfood(String bestfood) {
			this.bestfood = bestfood;
		}

		public String getBestfood() {
			return bestfood;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			// Applies the same first-segment rule as getTikect to the stored type.
			return getSplit(type);
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		public String getDistance() {
			return distance;
		}
		
		/**
		 * 取反引号分隔的第一段
		 */
		private String getSplit(String value){
			// Empty input returns null. Java's split drops trailing empty strings, so "``" gives
			// an empty array and also returns null, while "`x" returns the empty first segment "".
			if (!StringUtil.isEmpty(value)) {
				String[] strings = value.split("`");
				if (strings != null && strings.length >= 1) {
					return strings[0];
				}
			}
			return null;
		}
	
}
