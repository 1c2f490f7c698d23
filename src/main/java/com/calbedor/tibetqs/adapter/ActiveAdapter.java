/*
 * Binds each activity ListItem into a recycled row of the item_active layout, whose id the base
 * AbsListAdapter gets from getViewID. getView fills in the image, date range, title and applicant
 * count. It sets the join button's visibility and look from the item's status and isbaoming flag,
 * and makes the whole row open ActiveDetailActivity for that item.
 */
package com.calbedor.tibetqs.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.activity.ActiveDetailActivity;
import com.calbedor.types.ListItem;
import com.calbedor.util.ImageDownloader;

public class ActiveAdapter extends AbsListAdapter {

	public ActiveAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		if(null == convertView){
			convertView = LayoutInflater.from(getContext()).inflate(getViewID(), parent,false);
		}
		final ListItem item = getItem(position);
		
		ImageView img = (ImageView) convertView.findViewById(R.id.img_active);
		String imgURl = item.getImgUrl();
		new ImageDownloader.Builder()
		.setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
		.build(imgURl, img)
		.start();
		final TextView title = (TextView) convertView.findViewById(R.id.title_item_active);
		
		TextView datefrom = (TextView) convertView.findViewById(R.id.timefrom_item);
		TextView dateend = (TextView) convertView.findViewById(R.id.timeend_item);
		//报名人数与是否已报名(isbaoming)
		TextView applys = (TextView) convertView.findViewById(R.id.applys_item);
		final RelativeLayout btn_join = (RelativeLayout) convertView.findViewById(R.id.btn_joinin);
		final TextView text_joinin = (TextView) convertView.findViewById(R.id.text_joinin);
		
	
		datefrom.setText(item.getStarttimefrom());
		dateend.setText(item.getStarttimeto());
		title.setText(item.getTitle());
	
		applys.setText("已有" + item.getApplynumber() + "人报名");
		
		
		// A status of "2" hides the join button and any other non-empty status shows it. An empty
		// or null status leaves whatever visibility the recycled row last had.
		if(!TextUtils.isEmpty(item.getStatus())){
			if(item.getStatus().equals("2")){
				btn_join.setVisibility(View.GONE);
			}else{
				btn_join.setVisibility(View.VISIBLE);
			}
		}
		// Only an isbaoming of exactly 1 counts as already joined and switches the button to the
		// active background. Any other value shows the join prompt on the plain filled background.
		if(item.getIsbaoming()==1) {
			text_joinin.setText("已经报名");
			text_joinin.setClickable(false);
			btn_join.setBackgroundResource(R.drawable.filled_button_active);
		}else{
			text_joinin.setText("我要参加");
			btn_join.setBackgroundResource(R.drawable.filled_button);			
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	
				Intent i = new Intent(getContext(),ActiveDetailActivity.class);
				i.putExtra("title","同城活动");
				i.putExtra("tid", item.getId());
				i.putExtra("status", item.getStatus());
				// The whole item is passed as well, so ListItem must be Parcelable or Serializable
				// for this putExtra overload to apply.
				i.putExtra("listitem", item);
				
				getContext().startActivity(i);
			}
		});
		return convertView;
	}

	@Override
	public int getViewID() {
		return R.layout.item_active;
	}

}
