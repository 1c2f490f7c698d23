/*
 * Pages through the photos attached to one news item, one zoomable image per page, each loaded
 * from the photo at the page's position. instantiateItem inflates a page, starts its download,
 * adds it to the container and to mViewList; destroyItem removes it from both, so mViewList holds
 * the pages that currently exist. Touches on any image are forwarded to the listener given to
 * setImageTouchedListener, which is read at touch time, so setting it later still applies to
 * existing pages.
 */
package com.calbedor.tibetqs.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.app.ZoomableImageView;
import com.calbedor.tibetqs.R;
import com.calbedor.types.InterestNewsListEntity;
import com.calbedor.util.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class PicsPageAdapter extends PagerAdapter {
    private Context mContext;
    private InterestNewsListEntity.InterestNews item;
    public List<View> mViewList = new ArrayList<View>();

    private ZoomableImageView.OnImageTouchedListener imageTouchedListener;
    public PicsPageAdapter(Context context, InterestNewsListEntity.InterestNews item) {
        mContext = context;
        this.item = item;
    }

    @Override
    public int getCount() {
        // No pages when the item, its photo list or the list's contents are missing.
        if (item == null || item.RelPhoto == null || item.RelPhoto.size() <= 0)
            return 0;
        return item.RelPhoto.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page key returned by instantiateItem is the page view itself, so identity comparison
        // is enough.
        return view == o;
    }

    public void setImageTouchedListener(ZoomableImageView.OnImageTouchedListener listener){
        this.imageTouchedListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.page_read_pics, container, false);
        ZoomableImageView img = (ZoomableImageView) view.findViewById(R.id.pic_img);
        img.setOnImageTouchedListener(new ZoomableImageView.OnImageTouchedListener() {
            @Override
            public void onImageTouched() {
                imageTouchedListener.onImageTouched();
            }
        });
        // Repeats the getCount guard; with a non-zero count, position is within RelPhoto.
        if (item != null && item.RelPhoto != null && item.RelPhoto.size() > 0) {
            ImageDownloader imgDownloader = new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(item.RelPhoto.get(position).picurl, img);
            imgDownloader.start();
        }
        mViewList.add(view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // the page object is the view returned by instantiateItem
        container.removeView((View) object);
        mViewList.remove(object);
    }
}
