/*
 * Full-screen image pager that runs in one of two modes, chosen by the "Media_index" extra. With
 * an index, it pages through a passed list of MediaEntity items, lets the user delete the current
 * one through a dialog, and returns the entries flagged as checked. Without one, it queries every
 * external image from MediaStore, sorts the list, and pages it with fragments. In that mode a
 * check button toggles selection up to a cap, keeping the entity flags, the name list mCheckedList
 * and the counter mSelectCount in step. Cancel, done, delete-to-empty and the back key all leave
 * through finishPreviewImageActivity, which builds the result for the chosen mode.
 */
package com.calbedor.tibetqs.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.QsApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.entity.MediaEntity;
import com.calbedor.tibetqs.fragment.PreviewImageFragment;
import com.calbedor.tibetqs.utils.ImageUtils;
import com.calbedor.tibetqs.utils.XzqsConstants;
import com.calbedor.util.log.Log;

import java.util.ArrayList;
import java.util.Collections;

public class PreviewImageActivity extends TRSFragmentActivity {
	/**
	 * The default selection cap, used when the caller passes no "can_Select_count" extra.
	 */
	public static final int mMaxSelectCount = 9;
	/**
	 * Starts from the caller's "Select_count" extra rather than being counted from mCheckedList,
	 * then moves by one per toggle.
	 */
	private int mSelectCount;
	private ArrayList<MediaEntity> mMediaList;
	private int init_num;
	private TextView select_count;
	private TextView title_txt;
	private ImageView btn_media_check;
	private ViewPager image_viewpager;
	/**
	 * Selection is matched by display name, so two images with the same display name share one
	 * checked state.
	 */
	private ArrayList<String> mCheckedList;
	private int canSelectCount = mMaxSelectCount;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_preview_image);
		Intent intent = getIntent();
		// -1 (extra absent) selects picker mode; any other value is the starting page in editor
		// mode.
		int index = intent.getIntExtra("Media_index", -1);
		//如果为图片编辑器,则该变量不为-1
		if(index!=-1){
			isNoPicker=true;
			mMediaList=intent.getParcelableArrayListExtra("Media_entity");
			if(mMediaList==null){
				 mMediaList=new ArrayList<MediaEntity>();
			}
			init_num=index;
			title_txt=(TextView) findViewById(R.id.title_txt);
			// The counter is 1-based: starting index 0 of a 5-item list reads "(1/5)".
			title_txt.setText("图片预览("+(init_num+1)+"/"+mMediaList.size()+")");
			image_viewpager=(ViewPager) findViewById(R.id.image_viewpager);
			image_viewpager.setAdapter(new PreviewImageAdapter());
			image_viewpager.setCurrentItem(init_num);
			image_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageSelected(int position) {
					title_txt.setText("图片预览("+(position+1)+"/"+mMediaList.size()+")");
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}});
			
			ImageView btn_cancel=(ImageView) findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
						finishPreviewImageActivity(false);
				}});
			// In editor mode the done area is repurposed as a delete button, and the selection
			// controls are hidden.
			findViewById(R.id.img_picker_done).setVisibility(View.GONE);
			select_count=(TextView) findViewById(R.id.select_count);
			select_count.setText("删除");
			LinearLayout btn_picker_done=(LinearLayout) findViewById(R.id.btn_picker_done);
			btn_picker_done.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					//删除项
					showDeleteImageDialog();
				}});
			RelativeLayout select_layout=(RelativeLayout) findViewById(R.id.select_layout);
			select_layout.setVisibility(View.GONE);
		}else{
			mCheckedList = intent.getStringArrayListExtra("Media_list");
			if(mCheckedList==null){
				 mCheckedList=new ArrayList<String>();
			}
			// mCheckedList must be filled first, because initImageData marks each entity checked
			// when its name is in that list.
			mMediaList =initImageData();
			mSelectCount = intent.getIntExtra("Select_count", 0);
			// Used at once to index the sorted gallery list, so it must lie inside that list's
			// range.
			init_num = intent.getIntExtra("Select_number", 0);
			canSelectCount = intent.getIntExtra("can_Select_count", -1);
			//获取可以选的数字，如果是异常值的话，默认为9
			if(canSelectCount==-1){
				canSelectCount=mMaxSelectCount;
			}
			image_viewpager = (ViewPager) findViewById(R.id.image_viewpager);
			image_viewpager.setAdapter(new ImagePagerAdapter(
					getSupportFragmentManager()));
			image_viewpager.setCurrentItem(init_num);
	
			select_count = (TextView) findViewById(R.id.select_count);
			select_count.setText("(" + String.valueOf(mSelectCount) + ")");
			
			btn_media_check = (ImageView) findViewById(R.id.btn_media_check);
			//处理初始页显示状态
			if (mCheckedList.contains(mMediaList.get(init_num).getName())) {
				mMediaList.get(init_num).setChecked(true);
				btn_media_check.setImageResource(R.drawable.btn_media_checked);
			} else {
				mMediaList.get(init_num).setChecked(false);
				btn_media_check.setImageResource(R.drawable.btn_media_unchecked);
			}
			// The tag carries the shown page index so the click handler toggles the right entity;
			// onPageSelected keeps it current.
			btn_media_check.setTag(init_num);
	
			btn_media_check.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					MediaEntity en = mMediaList.get(position);
					if (en.getChecked()) {// 执行取消操作
						en.setChecked(false);
						btn_media_check.setImageResource(R.drawable.btn_media_unchecked);
						mSelectCount--;
						mCheckedList.remove(en.getName());
					} else {
						// 判断是否达到选择最大张数
						if (mSelectCount != canSelectCount) {
							en.setChecked(true);
							btn_media_check.setImageResource(R.drawable.btn_media_checked);
							mSelectCount++;
							mCheckedList.add(en.getName());
						} else {
							Toast.makeText(mContext, "您最多只能选择" + canSelectCount
									+ "个项目", Toast.LENGTH_SHORT).show();
						}
					}
					select_count.setText("(" + mSelectCount + ")");
				}
			});
	
			// 图片滑动监听事件
			image_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	
				@Override
				public void onPageSelected(int position) {
	
					// The checked state is recomputed from mCheckedList on every page change, so
					// the button icon follows the name list.
					MediaEntity en = mMediaList.get(position);
					// 匹配图片是否被选过
					if (mCheckedList != null
							&& mCheckedList.contains(en.getName())) {
						en.setChecked(true);
						btn_media_check
								.setImageResource(R.drawable.btn_media_checked);
					} else {
						en.setChecked(false);
						btn_media_check
								.setImageResource(R.drawable.btn_media_unchecked);
					}
					btn_media_check.setTag(position);
				}
	
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
	
				}
	
				@Override
				public void onPageScrollStateChanged(int arg0) {
	
				}
			});
			LinearLayout btn_picker_done = (LinearLayout) findViewById(R.id.btn_picker_done);
			btn_picker_done.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					finishPreviewImageActivity(true);
				}
			});
	
			ImageView btn_cancel = (ImageView) findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					finishPreviewImageActivity(false);
				}
			});
		}

	}
	
	private void showDeleteImageDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.Transparent);
		View view = LayoutInflater.from(this).inflate(
				R.layout.smssdk_send_msg_dialog, null);
		TextView tv = (TextView) view
				.findViewById(R.id.dialog_title);
		tv.setText("要删除这张照片吗？");
		dialog.setContentView(view);
		View btnOK = dialog.findViewById(R.id.btn_dialog_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMediaList != null && mMediaList.size() > 0) {
					// Removes the page being viewed; the adapter reports POSITION_NONE for every
					// page, so notifyDataSetChanged rebuilds them all from the shortened list.
					mMediaList.remove(image_viewpager.getCurrentItem());
					image_viewpager.getAdapter().notifyDataSetChanged();
					
					// Deleting the last image closes the preview as a cancel; in editor mode that
					// still returns the checked entries.
					if (mMediaList.size() == 0) {
						dialog.dismiss();
						finishPreviewImageActivity(false);
						return;
					}
					// The title is read from the pager's current item after the data change, so
					// the counter matches the page now shown.
					title_txt.setText("图片预览(" + (image_viewpager.getCurrentItem() + 1)
							+ "/" + mMediaList.size() + ")");
				} 
				dialog.dismiss();
			}
		});
		View btnCancel = dialog.findViewById(R.id.btn_dialog_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Filters mMediaList by each entity's checked flag and keeps list order; the result is empty
	 * when nothing is checked.
	 */
	private ArrayList<MediaEntity> getCheckedMedia() {
		ArrayList<MediaEntity> mList = new ArrayList<MediaEntity>();
		for (MediaEntity en : mMediaList) {
			if (en.getChecked()) {
				mList.add(en);
			}
		}
		return mList;
	}

	/**
	 * 关闭页面，并返回数据 isDone:true 表示完成并带回数据 false:表示取消
	 * */
	private boolean isNoPicker=false;//是否从图片编辑器打开
	private void finishPreviewImageActivity(boolean isDone) {
			// Editor mode ignores isDone and always returns the checked entities under
			// "CheckedMediaList".
			if(isNoPicker){
				//返回数据
				Intent data = new Intent();
				data.putParcelableArrayListExtra("CheckedMediaList", getCheckedMedia());
				setResult(RESULT_OK, data);
				finish();
			}else{
				ArrayList<MediaEntity> checkedMedia = getCheckedMedia();
				// Done with no selection only shows a toast and keeps the page open; a cancel
				// always proceeds.
				if((checkedMedia==null||checkedMedia.size()<=0)&&isDone){//表示没有选择
					Toast.makeText(this, "您为选择任何图片哦~", Toast.LENGTH_SHORT).show();
				}else{
					// A missing request code reads -1, so cancelling returns names. Only request
					// code 0 makes a cancel return the entity list as well.
					int requestCode = getIntent().getIntExtra("request_Code", -1);
					Intent data = new Intent();
					//取消且请求码不为0时返回勾选的名称列表，否则返回勾选的图片
					if(!isDone&&requestCode!=0){
						//取消
						data.putStringArrayListExtra("mCheckedList", mCheckedList);	
					}else{
						data.putParcelableArrayListExtra("MediaList", checkedMedia);
					}
					Log.e("WLH","Previewimage isDone:"+isDone+" mMediaList.size:"+mMediaList.size()+" checkedMedia size:"+checkedMedia.size()+" requesCode:"+requestCode);
					// Both picker results also carry the current count and whether the user
					// pressed done.
					data.putExtra("Select_count", mSelectCount);
					data.putExtra("isPreviewDone", isDone);
	
					setResult(RESULT_OK, data);
					finish();
				}
			}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back is consumed on key-down and treated as cancel, so the default finish never runs and
		// a result is always set.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finishPreviewImageActivity(false);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 初始化图片信息
	 */
	private ArrayList<MediaEntity> initImageData() {
		ArrayList<MediaEntity> mImgList;
		String[] columns = new String[]{
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_TAKEN};

        // Queries every external image without a filter or sort order; ordering comes from the
        // Collections.sort call after the loop.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cursor == null) {
        	mImgList = new ArrayList<MediaEntity>();
        } else {
            final int mImagePathColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            final int mImageNameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            final int mImageCreateTimeColumnIndex=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
            mImgList  = new ArrayList<MediaEntity>();
            // An empty cursor leaves the list empty and skips sorting.
            if(cursor.moveToFirst()) {
            	do{
            		String mImagePath = cursor.getString(mImagePathColumnIndex);
            		String mName = cursor.getString(mImageNameColumnIndex);
            		long createTime=cursor.getLong(mImageCreateTimeColumnIndex);
            		MediaEntity entity=new MediaEntity(mName, mImagePath, XzqsConstants.IMAGE);
            		entity.setCreateTime(createTime);
            		// Entities whose display name is already in mCheckedList start out checked.
            		entity.setChecked(mCheckedList.contains(mName));
            		mImgList.add(entity);
            	}while(cursor.moveToNext());
            	// Collections.sort needs MediaEntity to be Comparable; page indexes and
            	// "Select_number" refer to this sorted order.
            	Collections.sort(mImgList);
            }
            if (cursor !=null) {
				cursor.close();
			}
        }
        return mImgList;
	}

	/**
	 * 对图片切换ViewPager设置适配器
	 * 
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a new fragment that receives its entity through the "Media_entity"
			// argument.
			MediaEntity en = mMediaList.get(position);
			PreviewImageFragment fragment = new PreviewImageFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("Media_entity", en);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return mMediaList.size();
		}
	}
	
	private class PreviewImageAdapter extends  PagerAdapter {

		@Override
		public int getCount() {
			// Returns 0 when no list is set, so the pager shows no pages instead of throwing.
			return mMediaList!=null? mMediaList.size():0;
		}

		@Override
		public void finishUpdate(View view) {
			
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page on each data change, which
			// is how deletions show up.
			return POSITION_NONE;
		}

		@Override
		public void restoreState(Parcelable p, ClassLoader c) {
			
		}

		@Override
		public Parcelable saveState() {
			// With no saved state and an empty restoreState, pages are rebuilt from mMediaList
			// rather than restored by the adapter.
			return null;
		}

		@Override
		public void startUpdate(View view) {
			
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_preview_image, container, false);
			ImageView mImageView = (ImageView) view
					.findViewById(R.id.preview_image);
			MediaEntity en = mMediaList.get(position);
			// Decodes a sampled bitmap bounded by the screen width and 11/13 of the screen height;
			// the division runs first, so a height of 1920 gives 1920/13 = 147, times 11 = 1617.
			Bitmap bitmap=ImageUtils.decodeSampledBitmapFromPath(en.getPath(), QsApplication.app().getScreenwidth(), QsApplication.app().getScreenHeight()/13*11);
			mImageView.setImageBitmap(bitmap);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page view itself is the key returned by instantiateItem, so it is removed
			// directly.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches instantiateItem returning the inflated view as the page key.
			return view==object;
		}
		
	}

}
