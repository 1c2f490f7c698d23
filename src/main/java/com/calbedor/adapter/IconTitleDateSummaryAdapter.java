/*
 * Row adapter for ListItem entries showing image, title, date and summary. Each getView call
 * reuses or inflates the row, then fills every field from the item at that position.
 */
package com.calbedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.mobile.R;
import com.calbedor.types.ListItem;
import com.calbedor.util.ImageDownloader;
import com.calbedor.util.StringUtil;

/**
 * 图片、标题、日期、摘要的列表行；没有图片时隐藏图片
 */
public class IconTitleDateSummaryAdapter extends AbsListAdapter {

	public IconTitleDateSummaryAdapter(Context context) {
		super(context);
	}

	@Override
	public int getViewID() {
		return R.layout.list_item_icon_title_date_summary;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(getViewID(), parent, false);
		ListItem item = getItem(position);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		// An item with an empty image URL hides the image view. Visibility is set in both branches
		// because a recycled row may still carry the previous item's state.
		if (StringUtil.isEmpty(item.getImgUrl())) {
			img.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);
			// Starts loading the item's picture into the view with the default placeholder
			// options.
			new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
					.build(item.getImgUrl(), img).start();
		}
		((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.date)).setText(item.getDate());
		((TextView) view.findViewById(R.id.summary)).setText(item.getSummary());
		return view;
	}
}
