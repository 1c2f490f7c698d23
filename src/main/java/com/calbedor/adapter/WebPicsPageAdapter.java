/*
 * Supplies a ViewPager with one zoomable image page per URL: instantiateItem inflates a page,
 * gives it the shared touch listener and starts loading the URL at that position, and destroyItem
 * takes it away again. The constructor copies the URLs into the adapter's own list, so later
 * changes to the caller's list don't reach the pager. setImageTouchedListener must be called
 * before pages are built, because each page picks up the listener only when it is created.
 */
package com.calbedor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.app.ZoomableImageView;
import com.calbedor.mobile.R;
import com.calbedor.util.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class WebPicsPageAdapter extends PagerAdapter {
	
	private ArrayList<String> imgageUrls = new ArrayList<String>();
	private Context mContext;
	private ZoomableImageView.OnImageTouchedListener imageTouchedListener;
	public List<View> mViewList = new ArrayList<View>();
	
	public WebPicsPageAdapter(Context context, ArrayList<String> data){
		mContext = context;
		imgageUrls.clear();
		imgageUrls.addAll(data);
	}
	
	@Override
	public int getCount() {
		return imgageUrls != null ? imgageUrls.size():0;
	}
	
	public void setImageTouchedListener(ZoomableImageView.OnImageTouchedListener listener) {
		imageTouchedListener = listener;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final View view = LayoutInflater.from(mContext).inflate(R.layout.page_read_pics, container, false);
		final ZoomableImageView img = (ZoomableImageView) view.findViewById(R.id.pic_img);
		img.setOnImageTouchedListener(imageTouchedListener);
		if(imgageUrls != null && imgageUrls.size() > 0){
			// Loads the URL at this page's position into the page's image view with the TOP_PIC
			// options.
			new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.TOP_PIC).build(imgageUrls.get(position), img).start();
		}
		// Views are added here on every instantiation and removed in destroyItem, so the list
		// holds only live pages.
		mViewList.add(view);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		mViewList.remove(object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is keyed by its own root view, because instantiateItem returns that view as
		// the key.
		return view == object;
	}

}
