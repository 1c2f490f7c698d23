/*
 * Binds interest-news items into a row that holds two alternative layouts and shows one of them: a
 * text layout with at most one thumbnail, or an image strip of up to three pictures. The choice
 * depends on the number of related photos and on imgstyle. The chosen branch picks the title,
 * source and label views, which the shared code after it fills, with the label chosen from
 * PaperType2. setImages sizes and loads the strip, and getCommentCount fetches a comment total for
 * a topic id and writes it into a TextView.
 */
package com.calbedor.tibetqs.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calbedor.tibetqs.QsApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.entity.CommentCountListEntity;
import com.calbedor.types.InterestNewsListEntity;
import com.calbedor.util.ImageDownloader;
import com.calbedor.util.StringUtil;
import com.calbedor.util.Tool;
import com.calbedor.wcm.LoadWCMJsonTask;

public class InterestNewsListAdapter extends InfoListAdapter {

	String title = "";
	private int screenWidth = 0;

	/**
	 * typeTitle is stored in title, and the screen width is read once from the application object,
	 * so this adapter does not see a later change in width.
	 */
	public InterestNewsListAdapter(Context context, String typeTitle) {
		super(context);
		this.title = typeTitle;
		screenWidth = QsApplication.app().getScreenwidth();

	}

	@Override
	protected View updateView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_infolist, parent, false);

		InterestNewsListEntity.InterestNews item = getItem(position);
		// The holder is local to this call and not attached to the view; it only gathers the views
		// of whichever layout is shown.
		ViewHolder holder = new ViewHolder();

		holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.item_infolist_images);
		holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.item_infolist);

		// 单图或无图用普通布局，多图或大图样式用图片布局
		if (item.RelPhoto.size() == 0 || item.RelPhoto.size() <= 1 && !"1".equals(item.imgstyle)) {
			holder.relativeLayout.setVisibility(View.VISIBLE);
			holder.linearLayout.setVisibility(View.GONE);

			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.label = (TextView) convertView.findViewById(R.id.label);
			holder.content = (TextView) convertView.findViewById(R.id.news_content);

			boolean hasImg = item.RelPhoto.size() > 0;
			boolean hasContent = !StringUtil.isEmpty(item.Content);
			// With body text the title is held to one line to leave room for it; without body text
			// the title may wrap to two lines.
			if (hasContent) {
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(item.Content);

				holder.title.setSingleLine(true);
				holder.title.setMaxLines(1);
			} else {
				holder.content.setVisibility(View.GONE);

				holder.title.setSingleLine(false);
				holder.title.setMaxLines(2);
			}

			// Hiding the thumbnail when there is no photo, and clearing its drawable, keeps a
			// recycled row from showing an older picture.
			holder.img.setVisibility(hasImg ? View.VISIBLE : View.GONE);
			if (hasImg) {
				new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
						.build(item.RelPhoto.get(0).picurl, holder.img).start();
			} else {
				holder.img.setImageDrawable(new BitmapDrawable());
			}

		} else {
			// This branch is reached with two or more photos, or with one photo when imgstyle is
			// "1". setImages reads photo 0, and also photo 1 unless imgstyle is "1".
			holder.linearLayout.setVisibility(View.VISIBLE);
			holder.relativeLayout.setVisibility(View.GONE);

			holder.title = (TextView) convertView.findViewById(R.id.title01);
			holder.type = (TextView) convertView.findViewById(R.id.type01);
			holder.label = (TextView) convertView.findViewById(R.id.label01);
			holder.infoListImages = (LinearLayout) convertView.findViewById(R.id.infolist_images);
			holder.img1[0] = (ImageView) convertView.findViewById(R.id.infolist_image01);
			holder.img1[1] = (ImageView) convertView.findViewById(R.id.infolist_image02);
			holder.img1[2] = (ImageView) convertView.findViewById(R.id.infolist_image03);
			setImages(holder.img1, item);
		}
		holder.title.setText(item.MetaDataTitle);
		holder.type.setText(item.NewsSource);

		// 设置label
		if (StringUtil.isEmpty(item.PaperType2) || item.PaperType2.equals("0")) {
			holder.label.setVisibility(View.GONE);
		} else if (item.PaperType2.equals("1")) {
			holder.label.setVisibility(View.VISIBLE);
			holder.label.setText("专题");
			holder.label.setTextColor(getContext().getResources().getColor(R.color.tabbar_txt_pressed));
			holder.label.setBackgroundResource(R.drawable.bg_special_subject);
		} else if (item.PaperType2.equals("2")) {
			holder.label.setVisibility(View.VISIBLE);
			holder.label.setText("快讯");
			holder.label.setTextColor(getContext().getResources().getColor(R.color.tabbar_txt_pressed));
			holder.label.setBackgroundResource(R.drawable.bg_special_subject);
		} else if (item.PaperType2.equals("3")) {
			holder.label.setVisibility(View.VISIBLE);
			holder.label.setText("直播");
			holder.label.setTextColor(getContext().getResources().getColor(R.color.tabbar_txt_pressed));
			holder.label.setBackgroundResource(R.drawable.bg_special_subject);
		} else if (item.PaperType2.equals("4")) {
			holder.label.setVisibility(View.VISIBLE);
			holder.label.setText("推广");
			holder.label.setTextColor(getContext().getResources().getColor(R.color.tibet_qs_txt_selected));
			holder.label.setBackgroundResource(R.drawable.bg_live);
		} else if (item.PaperType2.equals("5")) {
			holder.label.setVisibility(View.VISIBLE);
			holder.label.setText("独家");
			holder.label.setTextColor(getContext().getResources().getColor(R.color.tibet_qs_txt_selected));
			holder.label.setBackgroundResource(R.drawable.bg_live);
		} else if (item.PaperType2.equals("6")) {
			holder.label.setVisibility(View.VISIBLE);
			holder.label.setText("访谈");
			holder.label.setTextColor(getContext().getResources().getColor(R.color.tibet_qs_txt_selected));
			holder.label.setBackgroundResource(R.drawable.bg_live);
		} else if (item.PaperType2.equals("7")) {
			holder.label.setVisibility(View.VISIBLE);
			holder.label.setText("投票");
			holder.label.setTextColor(getContext().getResources().getColor(R.color.color_orange));
			holder.label.setBackgroundResource(R.drawable.bg_orange);
		} else if (item.PaperType2.equals("8")) {
			holder.label.setVisibility(View.VISIBLE);
			holder.label.setText("评选");
			holder.label.setTextColor(getContext().getResources().getColor(R.color.color_orange));
			holder.label.setBackgroundResource(R.drawable.bg_orange);
		} else {
			holder.label.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Relies on the caller's branch condition: when imgstyle is not "1" there are at least two
	 * photos, so get(1) in the else branch below is in range.
	 */
	private void setImages(ImageView[] img1, InterestNewsListEntity.InterestNews item) {
		int dimensionPixelSize = (int) getContext().getResources().getDimension(R.dimen.size20);
		int firstImageWidth = (screenWidth - dimensionPixelSize) * 2 / 3;
		// Photo 0 is loaded only when its URL is non-empty; otherwise this code leaves the first
		// image view as it was.
		if (!TextUtils.isEmpty(item.RelPhoto.get(0).picurl))
			new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
					.build(item.RelPhoto.get(0).picurl, img1[0]).start();

		// With imgstyle "1" the first image fills the width at 90dp high, and the other two are
		// removed from the layout.
		if ("1".equals(item.imgstyle)) {
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					Tool.dip2px(getContext(), 90));
			img1[0].setLayoutParams(params1);
			img1[1].setVisibility(View.GONE);
			img1[2].setVisibility(View.GONE);
		} else {
			// Otherwise each image is 70dp square with weight 1, and the first gets a right margin
			// of dimen size5 to separate it from the second.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(Tool.dip2px(getContext(), 70),
					Tool.dip2px(getContext(), 70), 1);
			params1.setMargins(0, 0, (int) getContext().getResources().getDimension(R.dimen.size5), 0);
			img1[0].setLayoutParams(params1);
			img1[1].setVisibility(View.VISIBLE);
			img1[2].setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(item.RelPhoto.get(1).picurl))
				new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
						.build(item.RelPhoto.get(1).picurl, img1[1]).start();

			// With exactly two photos the third view is INVISIBLE rather than GONE, so it still
			// takes up its space in the row.
			if (item.RelPhoto.size() == 2) {
				img1[2].setVisibility(View.INVISIBLE);
			} else {
				img1[2].setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(item.RelPhoto.get(2).picurl))
					new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
							.build(item.RelPhoto.get(2).picurl, img1[2]).start();
			}
		}
	}

	private class ViewHolder {
		LinearLayout linearLayout;
		RelativeLayout relativeLayout;
		ImageView img;
		TextView title;
		TextView type;
		ImageView[] img1 = new ImageView[3];
		TextView time;
		TextView content;
		TextView label;
		LinearLayout infoListImages;
	}

	/**
	 * Builds the comment-count query for the given topic id and loads it with LoadWCMJsonTask,
	 * whose callbacks update the view.
	 */
	private void getCommentCount(final TextView view, String tid) {
		String url = String.format("http://forum.example/api.php?mod=xzksCommentnum&topicids=%s", tid);

		LoadWCMJsonTask task = new LoadWCMJsonTask(getContext()) {

			@Override
			public void onDataReceived(String result, boolean fromCache) throws Exception {
				// An empty result leaves the text unchanged, and so does a reply whose data list
				// is empty. Otherwise the first entry's totalnum is shown, and a parse failure
				// shows "0".
				if (!TextUtils.isEmpty(result)) {
					try {
						CommentCountListEntity commentCountEntity = new Gson().fromJson(result,
								CommentCountListEntity.class);
						if (commentCountEntity.getDatas().size() > 0)
							view.setText(commentCountEntity.getDatas().get(0).totalnum + "");
					} catch (Exception e) {
						view.setText("0");
					}
				}
			}

			// Errors from the task are ignored, so the view keeps its previous text.
			@Override
			public void onError(Throwable e) {

			}
		};
		task.start(url);
	}

}
