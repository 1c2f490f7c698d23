/*
 * Serializable container for one page of a news list: paging info, the main news items and the
 * topic items. Each item carries its pictures as a comma-separated id string, plus lists of
 * related photos and videos. The getPicId helpers split that string and return one id by index,
 * falling back to a fixed value when the item or index is missing.
 */
package com.calbedor.types;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class InterestNewsListEntity implements Serializable {


    private PageInfo page_info;
    private ArrayList<InterestNews> datas = new ArrayList<InterestNews>();
    private ArrayList<InterestNews> topic_datas = new ArrayList<InterestNews>();
    /**
     * Reads page_info, which nothing in this class assigns, so it must be filled in before either
     * page getter is called.
     */
    public int getPageCount() {
        return page_info.page_count;
    }
    public int getPageIndex() {
        return page_info.page_index;
    }
    public ArrayList<InterestNews>getDatas(){
        return datas;
    }
    public ArrayList<InterestNews>getTopic(){
        return topic_datas;
    }
    /**
     * Returns the id at picIdPosition from the item at dataPosition. It returns "" when either
     * index is past the end or the item has no ids, and both indexes must be non-negative. Because
     * split drops trailing empty strings, picIds "a,b," gives ["a","b"], so position 1 yields "b"
     * and position 2 yields "".
     */
    public String getPicId(int dataPosition,int picIdPosition){
        if (getDatas().size()>dataPosition){
            if (!TextUtils.isEmpty(getDatas().get(dataPosition).picIds)){
                String[] ids =  getDatas().get(dataPosition).picIds.split(",");
                if (ids.length>picIdPosition){
                    return ids[picIdPosition];
                }
            }
        }
        return "";
    }

    public static class InterestNews implements Serializable {

        public String docid;
        public String mapid;
        public String docURL;
        public String NewsSource;
        public String Content;
        public String stel;
        public String saddress;
        public String materialId;
        public String type;
        public String picIds = "";
        public String PubDate;
        public String MetaDataTitle;
        public String SourceLink;
        public String ShortTitle;
        public String PaperType2;
        public String author;
        public String imgstyle;
        public ArrayList<relPhoto> RelPhoto = new ArrayList<relPhoto>();
        public ArrayList<relVideo> RelVideo = new ArrayList<relVideo>();
        /**
         * Same lookup for this item alone, but the fallback is "0" rather than "", so callers of
         * the two getPicId methods see different values on a miss.
         */
        public String  getPicId(int picIdPosition){
            if (!TextUtils.isEmpty(picIds)){
                String[] ids =  picIds.split(",");
                if (ids.length>picIdPosition){
                    return ids[picIdPosition];
                }
            }
            return "0";
        }

        public void setDocURL(String docURL) {
            this.docURL = docURL;
        }

        public void setMetaDataTitle(String metaDataTitle) {
            MetaDataTitle = metaDataTitle;
        }
    }

	public class PageInfo implements Serializable {
        public int page_count;
        public int page_index;

    }
	
	public class relPhoto implements Serializable{
		public String picurl;
		public String pictitle;
	}
	
	public class relVideo implements Serializable{
		public String masId;
		public String pic;
		public String dURL;
		public String webPlayURL;
		public String mediaType;
		public String playCount;
		public String duration;
		public String picS;
		public String picRS;
	}
}
