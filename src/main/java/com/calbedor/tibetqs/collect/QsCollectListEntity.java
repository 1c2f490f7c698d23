/*
 * Models a paged list of saved records, each carrying its payload as a JSON string in content. The
 * get...Datas methods walk every record and turn its content into the model type a given tab
 * needs. The preference tab is parsed with Gson; the others go through org.json into ListItem or
 * CommonConvenienceEntity constructors. Each call parses everything again, so callers should keep
 * the returned list rather than call repeatedly.
 */
package com.calbedor.tibetqs.collect;

import com.google.gson.Gson;
import com.calbedor.tibetqs.convenience.entity.CommonConvenienceEntity;
import com.calbedor.types.InterestNewsListEntity;
import com.calbedor.types.ListItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QsCollectListEntity implements Serializable {
    public int code;

    /**
     * page_index : 1
     * page_count : 2
     */
    private PageInfo page_info;

    /**
     * Returns 0 when page_info is absent, so a response without paging reads as page 0 of 0.
     */
    public int getPageIndex(){
        return page_info==null?0:page_info.page_index;
    }
    public int getPageCount(){
        return page_info==null?0:page_info.page_count;
    }

    /**
     * Starts empty, so every converter below returns an empty list when there are no records.
     */
    private ArrayList<QsCollectListItem> datas =new ArrayList<>();

    public ArrayList<QsCollectListItem> getDatas(){
        return datas;
    }


    /**
     * Uses a new Gson per record. There is no catch here, so malformed content throws out of the
     * method instead of being skipped.
     */
    public ArrayList<InterestNewsListEntity.InterestNews> getPreferenceDatas() {
        ArrayList<InterestNewsListEntity.InterestNews> datas1=new ArrayList<>();
        for (QsCollectListItem item:datas){
            datas1.add(new Gson().fromJson(item.content,InterestNewsListEntity.InterestNews.class));
        }
        return datas1;
    }

    /**
     * Content that is not valid JSON is logged and skipped, so the result can be shorter than
     * datas.
     */
    public ArrayList<ListItem> getActiveDatas() {
        ArrayList<ListItem> datas1=new ArrayList<>();
        for (QsCollectListItem item:datas){
            try {
                datas1.add(new ListItem(new JSONObject(item.content)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return datas1;
    }

    /**
     * Same conversion as getActiveDatas: each content string becomes a ListItem, and invalid
     * entries are skipped.
     */
    public ArrayList<ListItem> getWeiboDatas() {
        ArrayList<ListItem> datas1=new ArrayList<>();
        for (QsCollectListItem item:datas){
            try {
                JSONObject object=new JSONObject(item.content);
                ListItem listItem=new ListItem(object);
                datas1.add(listItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return datas1;
    }

    public ArrayList<ListItem> getWeixinDatas() {
        ArrayList<ListItem> datas1=new ArrayList<>();
        for (QsCollectListItem item:datas){
            try {
                JSONObject object=new JSONObject(item.content);
                ListItem listItem=new ListItem(object);
                datas1.add(listItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return datas1;
    }

    public ArrayList<ListItem> getYellowpageDatas() {
        ArrayList<ListItem> datas1=new ArrayList<>();
        for (QsCollectListItem item:datas){
            try {
                JSONObject object=new JSONObject(item.content);
                ListItem listItem=new ListItem(object);
                datas1.add(listItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return datas1;
    }

    /**
     * Builds CommonConvenienceEntity objects instead of ListItem; invalid entries are skipped the
     * same way.
     */
    public ArrayList<CommonConvenienceEntity> getConvenienceDatas() {
        ArrayList<CommonConvenienceEntity> datas1=new ArrayList<>();
        for (QsCollectListItem item:datas){
            try {
                JSONObject object=new JSONObject(item.content);
                CommonConvenienceEntity listItem=new CommonConvenienceEntity(object);
                datas1.add(listItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return datas1;
    }

    /**
     * Both nested classes are inner (non-static), so each instance keeps a reference to its
     * enclosing QsCollectListEntity.
     */
    public class PageInfo implements Serializable {
        public int page_index;
        public int page_count;
    }
    public class QsCollectListItem implements Serializable{
        public String id;
        /**
         * JSON text of the saved item; this is what every converter above parses.
         */
        public String content;
        public String category;
        public String topicid;
        public String uid;
        public String tid;
        public String iscollect;
    }
}
