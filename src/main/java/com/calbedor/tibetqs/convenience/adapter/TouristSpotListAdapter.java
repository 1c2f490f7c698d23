/*
 * Feeds a list view with tourist-spot rows. Callers fill or empty the backing list through addAll
 * and clear, and the list view pulls rows through getCount, getItem and getView. getView binds the
 * title, ticket, address and info text and wires the comment button to CommentListActivity with
 * the spot's title and id. getImageUrls turns the spot's comma-separated file list into at most
 * four image URLs, which setImages lays out in equal squares. The comment count is filled through
 * CommentCountUtil rather than from the item.
 */
package com.calbedor.tibetqs.convenience.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.tibetqs.QsApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.activity.CommentListActivity;
import com.calbedor.tibetqs.convenience.entity.SpotListEntity;
import com.calbedor.tibetqs.fragment.CommentListFragment;
import com.calbedor.tibetqs.utils.CommentCountUtil;
import com.calbedor.util.ImageDownloader;

import java.util.ArrayList;

public class TouristSpotListAdapter extends BaseAdapter {
	/**
	 * Backing list in display order; positions given to getItem and getView index straight into
	 * it.
	 */
	private ArrayList<SpotListEntity.SpotItem> datas = new ArrayList<SpotListEntity.SpotItem>();
    private Context mContext;
    public TouristSpotListAdapter(Context context) {
        this.mContext = context;
    }


    /**
     * Appends after the existing items. Neither this nor clear calls notifyDataSetChanged, so
     * refreshing the list view is left to the caller.
     */
    public void addAll(ArrayList<SpotListEntity.SpotItem> dataList) {
        datas.addAll(dataList);
    }

    public void clear() {
        datas.clear();
    }
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public SpotListEntity.SpotItem getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself is the id, so ids follow positions rather than items.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A reused row keeps its old layout; only a missing view is inflated, taking viewGroup's
        // layout params without being added to it.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_tourist_spot_list, viewGroup, false);
        }
        
        // A fresh holder is filled on every call, looking each child up again whether the row was
        // inflated or reused.
        holder = new ViewHolder();
        holder.spotName = (TextView) view.findViewById(R.id.spot_name);
        holder.spotStars = (LinearLayout) view.findViewById(R.id.spot_star);
        holder.spotCommentCount = (TextView) view.findViewById(R.id.spot_comment_count);
        holder.spotNotesCount = (TextView) view.findViewById(R.id.spot_notes_count);
        holder.spotImages = (LinearLayout) view.findViewById(R.id.spot_images);
        holder.spotTicket = (TextView) view.findViewById(R.id.spot_ticket);
        holder.spotLevel = (TextView) view.findViewById(R.id.spot_rank);
        holder.spotAddress = (TextView) view.findViewById(R.id.spot_address);
        holder.spotFeature = (TextView) view.findViewById(R.id.spot_feature);
        holder.spotBottombar = view.findViewById(R.id.bottom_bar_spot);
        
        // Held final so the comment listener captures this row's spot, not whatever spot later
        // reuses the view.
        final SpotListEntity.SpotItem spot = getItem(i);
        holder.spotName.setText(spot.title);
        holder.spotTicket.setText(spot.ticket);
        holder.spotAddress.setText(spot.plsce);
        holder.spotFeature.setText(spot.info);
        holder.spotBottombar.findViewById(R.id.btn_spot_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CommentListActivity.class);
                // The comment screen gets the title under the literal key "acticletitle" and the
                // numeric _MetaDataId under CommentListFragment.EXTRA_TID; the literal key must
                // match, letter for letter, the key the receiving code reads.
                intent.putExtra("acticletitle", spot.title);
                intent.putExtra(CommentListFragment.EXTRA_TID, spot._MetaDataId);
                mContext.startActivity(intent);
            }
        });
        holder.spotBottombar.findViewById(R.id.btn_spot_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        holder.spotBottombar.findViewById(R.id.btn_spot_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        holder.spotBottombar.findViewById(R.id.btn_spot_notes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Image files are placed under the "travel" segment of the URL template.
        setImages(holder.spotImages,getImageUrls(spot.jdpic_files,"travel"));
        // The count view, the context and the spot id turned into a string go to CommentCountUtil
        // instead of a field of the item.
        CommentCountUtil.getCommentCount(mContext, holder.spotCommentCount, Integer.toString(spot._MetaDataId));
                
        return view;
    }
    
 
    // 把逗号拼接字符串转成arraylist 并拼成真实url
    private ArrayList<String> getImageUrls(String images,String tabName) {
        // Splits on commas; empty entries between commas are skipped below.
        String[] arr = images.split(",");
        String baseurl = "http://203.0.113.10:8080/pub/metacenter/%s/%s/%s";
        ArrayList<String> urls = new ArrayList<String>();
        urls.clear();
        for (int i = 0; i < arr.length; i++) {
            if (!TextUtils.isEmpty(arr[i])) {
                // Entries that already start with "http" are used unchanged.
                if (arr[i].startsWith("http")) {
                    urls.add(arr[i]);
                } else {
                    // A bare file name must be longer than 8 characters; characters 2 to 7 form
                    // the middle path segment. For "ab123456x.jpg" with tabName "travel", the
                    // template receives "travel", "123456" and the full name. Shorter names are
                    // dropped.
                    if (arr[i].length() > 8) {
                        urls.add(String.format(baseurl, tabName,arr[i].substring(2,8), arr[i]));
                    }
                }
            }
            // Stops after the fourth entry (index 3) has been examined, whether or not earlier
            // entries yielded URLs, so at most four URLs come back and later entries are ignored.
            if(i>=3){
                break;
            }
        }
        return urls;
    }


    /*
    * 设置景点图片
    * */
    private void setImages(LinearLayout linear, ArrayList<String> spotsimage) {
        // Each image side is a quarter of the screen width minus the size20 margin. For example, a
        // 1080-pixel screen with a 40-pixel margin gives (1080 - 40) / 4 = 260 pixels, so four
        // images together span that width.
        int margin = (int) mContext.getResources().getDimension(R.dimen.size20);
        int img_width = (QsApplication.app().getScreenwidth()-margin)/4;
        // Clears the images left from the spot this reused row last showed; without it they would
        // accumulate.
        linear.removeAllViews();
        for (int i=0;i<spotsimage.size();i++) {
            ImageView img = new ImageView(mContext);
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height=img_width;
            params.width=img_width;
            img.setLayoutParams(params);
            // The default picture is set as the background, so it sits behind whatever the
            // download puts in the image.
            img.setBackgroundResource(R.drawable.cqsw_default_pic);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // An empty URL gets an ImageView that is never added, so it leaves no gap.
            if (!TextUtils.isEmpty(spotsimage.get(i))) {
                new ImageDownloader.Builder()
                        .setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
                        .build(spotsimage.get(i), img).start();
                linear.addView(img);
            }
        }
    }
    
    
    /*
    * 设置景点星级推荐
    * */
    private void setStars(LinearLayout linear, String stars) {
        int count = 0;
        linear.removeAllViews();
        if (TextUtils.isEmpty(stars)) {
            count = 0;
        } else {
            count = Integer.parseInt(stars);
        }

        for (int i=0;i<5;i++) {
            ImageView img = new ImageView(mContext);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (i<count) {
                img.setImageResource(R.drawable.icon_popular_index_on);
                linear.addView(img);
            } else {
                img.setImageResource(R.drawable.icon_popular_index_off);
                linear.addView(img);
            }
        }
    }

    /**
     * Holds one row's child views for the length of a single getView call.
     */
    private class ViewHolder {
        private TextView spotName;
        private LinearLayout spotStars;
        private TextView spotCommentCount;
        private TextView spotNotesCount;
        private LinearLayout spotImages;
        private TextView spotTicket;
        private TextView spotLevel;
        private TextView spotAddress;
        private TextView spotFeature;
        private View spotBottombar;
    }
}
