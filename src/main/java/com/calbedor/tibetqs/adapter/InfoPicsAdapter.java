/*
 * Renders an interest-news item as a picture card: the first related photo, the title, and praise,
 * step-on, comment and share buttons. It overrides updateView of InfoListAdapter, which supplies
 * getItem and getContext. Praise and step state is read per docid at bind time, and each click
 * handler uses the item captured for this position.
 */
package com.calbedor.tibetqs.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.activity.CommentListActivity;
import com.calbedor.tibetqs.fragment.CommentListFragment;
import com.calbedor.tibetqs.utils.PraiseOrStepStateUtils;
import com.calbedor.tibetqs.utils.PraiseOrStepUtils;
import com.calbedor.types.InterestNewsListEntity;
import com.calbedor.util.ImageDownloader;
import com.calbedor.util.ShareSDKUtil;

public class InfoPicsAdapter extends InfoListAdapter {
	private Context context;
	public InfoPicsAdapter(Context context) {
		super(context);
		this.context=context;
	}

	@Override
	protected View updateView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
			convertView=LayoutInflater.from(getContext())
				.inflate(R.layout.item_infopics, parent, false);
		
		final ImageView img=(ImageView)convertView.findViewById(R.id.img);
		final TextView title=(TextView)convertView.findViewById(R.id.title);
		final ImageView praise=(ImageView)convertView.findViewById(R.id.praise);
		final ImageView step=(ImageView)convertView.findViewById(R.id.step_on);
		ImageView comment=(ImageView)convertView.findViewById(R.id.comment);
		ImageView share=(ImageView)convertView.findViewById(R.id.share);
		final InterestNewsListEntity.InterestNews item=getItem(position);
		// With no photos the image gets an empty BitmapDrawable, so a recycled row does not keep
		// the previous item's picture.
		boolean hasImg=item.RelPhoto.size()>0;
			if(hasImg){
			new ImageDownloader.Builder()
			.setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
			.build(item.RelPhoto.get(0).picurl, img)
			.start();
			}else{
				img.setImageDrawable(new BitmapDrawable());
			}
			title.setText(item.MetaDataTitle);
			PraiseOrStepStateUtils.setPraiseStepState(getContext(), praise,step, item.docid);
			// Opens the comment list for this article, passing docid under
			// CommentListFragment.EXTRA_TID and the title under the key acticletitle.
			comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getContext(),CommentListActivity.class);
					intent.putExtra(CommentListFragment.EXTRA_TID, item.docid);
					intent.putExtra("acticletitle",item.MetaDataTitle);
					getContext().startActivity(intent);
				}
			});
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The first photo is shared only when it exists and has a non-empty URL;
					// otherwise the image argument stays empty. The title is passed as both title
					// and text.
					String imageurl = "";
					if(item.RelPhoto.size() > 0 && !TextUtils.isEmpty(item.RelPhoto.get(0).picurl)){
						imageurl = item.RelPhoto.get(0).picurl;
					}
					ShareSDKUtil.showShare(getContext(), item.MetaDataTitle, imageurl, item.docURL, item.MetaDataTitle);
				}
			});
			
			praise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Praise and step-on call the same helper with the same docid and "0". Only
					// the boolean flag differs, true for praise and false for step-on, and each
					// passes its own button.
					PraiseOrStepUtils.PraiseOrStep(getContext(), item.docid, "0",true, true,praise);
				}
			});
			step.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PraiseOrStepUtils.PraiseOrStep(getContext(), item.docid, "0",false, true,step);
					
				}
			});
			share.setVisibility(View.VISIBLE);
		return convertView;
	}

}
