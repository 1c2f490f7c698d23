/*
 * Feeds a list view with specialty-product rows. Callers fill or empty the backing list through
 * addAll and clear, and the list view pulls rows through getCount, getItem and getView. getView
 * inflates or reuses a row, binds the item's text fields, wires the bottom bar's comment button to
 * open CommentListActivity, and hands the star row and image strip to setStars and setImages. Both
 * helpers empty their container first because a row view can be reused for another position.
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

import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.activity.CommentListActivity;
import com.calbedor.tibetqs.convenience.entity.SpecialtyListEntity;
import com.calbedor.tibetqs.fragment.CommentListFragment;
import com.calbedor.util.ImageDownloader;
import com.calbedor.util.Tool;

import java.util.ArrayList;

/**
 *
 * Title:特色产品adapter
 */
public class SpecialtyListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing list in display order; positions given to getItem and getView index straight into
     * it, so they must stay below its size.
     */
    private ArrayList<SpecialtyListEntity.SpecialtyListItem> datas = new ArrayList<>();
    public SpecialtyListAdapter(Context context) {
        this.mContext = context;
    }
    /**
     * Appends after the existing items. Neither this nor clear calls notifyDataSetChanged, so the
     * shown code leaves refreshing the list view to the caller.
     */
    public void addAll(ArrayList<SpecialtyListEntity.SpecialtyListItem> dataList) {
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
    public SpecialtyListEntity.SpecialtyListItem getItem(int i) {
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
        // A reused row keeps its old layout and children; only a missing view is inflated, taking
        // viewGroup's layout params without being added to it.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_specialtylist, viewGroup, false);
        }

        // A fresh holder is filled on every call, looking each child up again, whether the row was
        // inflated or reused.
        holder = new ViewHolder();
        holder.specialtyName = (TextView) view.findViewById(R.id.specialty_name);
        holder.specialtyStars = (LinearLayout) view.findViewById(R.id.specialty_star);
        holder.specialtyCommentCount = (TextView) view.findViewById(R.id.specialty_comment_count);
        holder.specialtyFavourCount = (TextView) view.findViewById(R.id.specialty_favour_count);
        holder.specialtyImages = (LinearLayout) view.findViewById(R.id.specialty_images);
        holder.specialtyPrice = (TextView) view.findViewById(R.id.specialty_price);
        holder.specialtyInfo = (TextView) view.findViewById(R.id.specialty_baseinfo);
        holder.bottomBar = view.findViewById(R.id.bottom_bar_spot);

        // Held final so the click listener below captures this row's item and opens its comments,
        // not those of whatever item later reuses the view.
        final SpecialtyListEntity.SpecialtyListItem item = getItem(i);
        holder.specialtyName.setText(item.specialtyname);
        holder.specialtyCommentCount.setText(item.commentcount);
        holder.specialtyFavourCount.setText(item.favourcount);
        holder.specialtyPrice.setText(item.price);
        holder.specialtyInfo.setText(item.baseinfo);
        // Hides the comment-editing part of the shared bottom bar, so only its buttons show in
        // this list.
        holder.bottomBar.findViewById(R.id.linear_comment_edit).setVisibility(View.GONE);
        holder.bottomBar.findViewById(R.id.btn_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CommentListActivity.class);
                // The comment list receives the item's comment URL under
                // CommentListFragment.EXTRA_URL.
                intent.putExtra(CommentListFragment.EXTRA_URL, item.commenturl);
                mContext.startActivity(intent);
            }
        });
        holder.bottomBar.findViewById(R.id.btn_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        holder.bottomBar.findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        setStars(holder.specialtyStars,item.starcount);
        setImages(holder.specialtyImages,item.specialtyimages);

        return view;
    }

    /*
    * 设置特产图片
    * */
    private void setImages(LinearLayout specialtyImages, ArrayList<SpecialtyListEntity.SpecialtyImage> specialtyimages) {
        // Clears the images left from the item this reused row last showed; without it they would
        // pile up row after row.
        specialtyImages.removeAllViews();
        for (int i=0;i<specialtyimages.size();i++) {
            ImageView img = new ImageView(mContext);
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each thumbnail is a square whose side is Tool.dip2px(mContext, 70), cropped to fill.
            params.height=Tool.dip2px(mContext, 70);
            params.width=Tool.dip2px(mContext, 70);
            img.setLayoutParams(params);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // An entry with an empty address gets an ImageView that is never added, so it leaves
            // no gap in the strip.
            if (!TextUtils.isEmpty(specialtyimages.get(i).specialtyImage)) {
                new ImageDownloader.Builder()
                        .setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
                        .build(specialtyimages.get(i).specialtyImage, img).start();
                specialtyImages.addView(img);
            }
        }
    }

    /*
    * 设置星级推荐
    * */
    private void setStars(LinearLayout linear, String stars) {
        // Always adds exactly five icons: the first count use the on drawable, the rest the off
        // one. For "3" that gives three on and two off; empty or null gives five off, and any
        // value of 5 or more gives five on. Non-empty text must parse as an int, or
        // Integer.parseInt throws.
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
        private TextView specialtyName;
        private LinearLayout specialtyStars;
        private TextView specialtyCommentCount;
        private TextView specialtyFavourCount;
        private LinearLayout specialtyImages;
        private TextView specialtyPrice;
        private TextView specialtyInfo;
        private View bottomBar;
    }
}
