/*
 * Shows comments from an in-memory list, each row with avatar, name, city, time and message, and
 * collapses messages longer than three lines behind a toggle button. Callers fill the list with
 * addAll or clear; neither notifies the ListView, so the caller refreshes it. The collapse works
 * in two passes: the text is first bound with no line limit, then a posted task reads the laid-out
 * line count, stores it and clamps the text to three lines.
 */
package com.calbedor.tibetqs.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.entity.CommentListEntity.CommentListItem;
import com.calbedor.util.ImageDownloader;
import com.calbedor.util.Tool;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter{
	private Context mContext;
	private Drawable up, down;
	/**
	 * Both arrow drawables get 20dp square bounds here because setCompoundDrawables draws a
	 * drawable at the bounds it already has.
	 */
	public CommentListAdapter(Context context) {
		mContext=context;
		up = mContext.getResources().getDrawable(
				R.drawable.bg_comment_back);
		down = mContext.getResources().getDrawable(
				R.drawable.bg_comment_extend);
		up.setBounds(0, 0, Tool.dip2px(mContext, 20), Tool.dip2px(mContext, 20));
		down.setBounds(0, 0, Tool.dip2px(mContext, 20), Tool.dip2px(mContext, 20));
	}

	@Override
	@TargetApi(16)
	public View getView(final int position, View convertView,ViewGroup parent) {
		if(convertView==null)
			convertView=LayoutInflater.from(mContext).inflate(
					R.layout.item_commentlist, parent, false);
		// A fresh holder is made on every bind and is not stored on the view, so maxLines,
		// hasMesure and isContentExtended start over each time a row is rebound.
		final ViewHolder holder=new ViewHolder();
		holder.img=(CircleImageView)convertView.findViewById(R.id.img_comment);
		holder.username=(TextView)convertView.findViewById(R.id.txt_comment_username);
		holder.area=(TextView)convertView.findViewById(R.id.txt_comment_from);
		holder.time=(TextView)convertView.findViewById(R.id.txt_comment_time);		
		holder.content=(TextView)convertView.findViewById(R.id.txt_comment_content);
		holder.btn=(Button)convertView.findViewById(R.id.btn_more_comment_content);
		final CommentListItem entity=getItem(position);
		new ImageDownloader.Builder()
		.setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
		.build(entity.image, holder.img)
		.start();
		holder.username.setText(entity.name);
		holder.area.setText(entity.city);
		holder.time.setText(entity.dateline);
		holder.content.setText(entity.message);
		// maxLines starts at Integer.MAX_VALUE, so this first pass lays out the full message and
		// getLineCount in the posted task reports its true length.
		holder.content.setMaxLines(holder.maxLines);
		// post runs after layout. For a five-line message it stores 5, shows the expand button
		// with the down arrow, then limits the text to 3 lines.
		holder.content.post(new Runnable() {
			
			@Override
			public void run() {
				if(!holder.hasMesure)
				{
					if(!holder.isContentExtended)
					{
						holder.maxLines=holder.content.getLineCount();
						if(holder.content.getLineCount()>3)
						{
							holder.btn.setVisibility(View.VISIBLE);
							holder.btn.setText("显示全部");
							holder.btn.setCompoundDrawables(null, null, down, null);
						}else
							holder.btn.setVisibility(View.GONE);
						holder.content.setMaxLines(3);
						
					}
					holder.hasMesure=true;
				}
			}
		});
		// Each tap flips between three lines and the measured count, and swaps the button text and
		// the down and up arrows to match.
		holder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(holder.isContentExtended)
					{
						holder.isContentExtended=false;
						holder.content.setMaxLines(3);
						holder.btn.setText("显示全部");
						holder.btn.setCompoundDrawables(null, null, down, null);
					}else
					{
						holder.isContentExtended=true;
						holder.content.setMaxLines(holder.maxLines);
						holder.btn.setText("收起");
						holder.btn.setCompoundDrawables(null, null, up, null);
					}
				}
			});
		return convertView;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public CommentListItem getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	private ArrayList<CommentListItem> datas = new ArrayList<CommentListItem>();
	
	public void addAll(ArrayList<CommentListItem> datas)
	{
		this.datas.addAll(datas);
	}
	
	public void clear(){
		this.datas.clear();
	}
	private class ViewHolder
	{
		boolean hasMesure=false;
		int maxLines=Integer.MAX_VALUE;
		boolean isContentExtended=false;
		CircleImageView img;
		TextView username;
		TextView area;
		TextView time;
		TextView content;
		Button btn;
	}

}
