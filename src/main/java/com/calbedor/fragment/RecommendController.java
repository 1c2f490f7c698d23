/*
 * Builds and drives the recommended-topics banner: a ViewPager with one image page per topic, and
 * a title line and position counter below it. setTopicList replaces the topics and refreshes the
 * pager, hiding the whole view when the list is empty and otherwise jumping to the first page.
 * Page changes update the title and counter. Clicks on a page image go to the listener set with
 * setOnClickListener.
 */
package com.calbedor.fragment;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.mobile.R;
import com.calbedor.types.InterestNewsListEntity;
import com.calbedor.util.ImageDownloader;

import java.util.ArrayList;

/**
 * 列表顶部的推荐（专题）图：可左右滑动，每页一条专题的第一张图片，下方为该条标题和“当前/总数”；点击通知 OnItemClickListener。
 * 没有专题时不显示。
 */
public class RecommendController {
	public interface OnItemClickListener {
		void onItemClick(InterestNewsListEntity.InterestNews topic);
	}

	private final Context mContext;
	private final View mView;
	private final ViewPager mPager;
	private final TextView mTitle;
	private final TextView mIndex;
	private final ArrayList<InterestNewsListEntity.InterestNews> mTopics = new ArrayList<InterestNewsListEntity.InterestNews>();
	private OnItemClickListener mListener;

	public RecommendController(Context context, ViewGroup parent) {
		mContext = context;
		// Inflated without attaching; the caller adds getView() to its own layout.
		mView = LayoutInflater.from(context).inflate(R.layout.recommend_view, parent, false);
		mPager = (ViewPager) mView.findViewById(R.id.viewpager);
		mTitle = (TextView) mView.findViewById(R.id.title);
		mIndex = (TextView) mView.findViewById(R.id.pager_indicator);
		mPager.setAdapter(new TopicAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTopicText(position);
			}
		});
		// Hidden until setTopicList supplies at least one topic.
		mView.setVisibility(View.GONE);
	}

	public View getView() {
		return mView;
	}

	public void setOnClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public void setTopicList(ArrayList<InterestNewsListEntity.InterestNews> topics) {
		// A null list counts as empty.
		mTopics.clear();
		if (topics != null) {
			mTopics.addAll(topics);
		}
		mPager.getAdapter().notifyDataSetChanged();
		mView.setVisibility(mTopics.isEmpty() ? View.GONE : View.VISIBLE);
		if (!mTopics.isEmpty()) {
			// Jumps without animation. The text is set explicitly because the pager may not report
			// a page change when it is already at page 0.
			mPager.setCurrentItem(0, false);
			showTopicText(0);
		}
	}

	private void showTopicText(int position) {
		mTitle.setText(mTopics.get(position).MetaDataTitle);
		// The counter is one-based; position 0 of 5 topics shows 1/5.
		mIndex.setText((position + 1) + "/" + mTopics.size());
	}

	private class TopicAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mTopics.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager recreate every page after notifyDataSetChanged, so a
			// new topic list replaces the old images.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final InterestNewsListEntity.InterestNews topic = mTopics.get(position);
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Topics without photos get an image view with nothing loaded into it.
			if (topic.RelPhoto != null && topic.RelPhoto.size() > 0) {
				new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.TOP_PIC)
						.build(topic.RelPhoto.get(0).picurl, image).start();
			}
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(topic);
					}
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page is its ImageView itself, so the object is the view to remove;
			// isViewFromObject relies on the same identity.
			container.removeView((View) object);
		}
	}
}
