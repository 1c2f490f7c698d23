/*
 * Lets the user compose a forum post from a title, a target section, a real-name or anonymous
 * choice and a set of images or one video, then uploads it. onCreate reads the video flag and
 * media list from the launching intent, fills the grid through ImageAdapter and restores the last
 * section from shared preferences. Grid taps open the picker or a preview screen, whose results
 * onActivityResult merges into imgList before setGridData copies it again. OnSendClick validates
 * the input, shows a progress dialog and hands off to the image or video upload; both report
 * progress into that dialog and pass the server reply to handleResult.
 */
package com.calbedor.tibetqs.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.QsApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.entity.MediaEntity;
import com.calbedor.tibetqs.task.HttpMultipartPost;
import com.calbedor.tibetqs.utils.ImageUtils;
import com.calbedor.tibetqs.utils.XzqsConstants;
import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.ReLoginUtil;
import com.calbedor.util.StringUtil;
import com.calbedor.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPostActivity extends TRSFragmentActivity {

	/**
	 * Intent extra key under which the selected MediaEntity list arrives, both when this screen
	 * starts and in results from the screens it opens.
	 */
	public static final String EXTRA_DATA_LIST ="CheckedMediaList";
	private EditText mEditText;
	private GridView mGridView;
	private TextView mTxtAddress;
	private LinearLayout mLinearRealname;
	private CheckBox mCheckRealname;
	private TextView mTextRealname;
	/**
	 * Set once in onCreate from EXTRA_VIDEO. When true, the grid shows video thumbnails with no
	 * add tile, and only the first list item is uploaded.
	 */
	private boolean isPostVideo=false;
	
	/**
	 * Target section of the post. It stays null until initSection restores one or the chooser
	 * returns one, and OnSendClick refuses to post while it is null or its fid is empty.
	 */
	private ChooseSectionActivity.SectionEntity sectionEntity=null;
	
	/**
	 * REQUEST_CODE is used for both the preview screen and the section chooser, and a preview
	 * result replaces the whole list. REQUEST_CODE_PIKER marks picker results, which are appended
	 * instead.
	 */
	public static final int REQUEST_CODE = 10;
	public static final int REQUEST_CODE_PIKER = 100;
	public static final String EXTRA_VIDEO="VIDEO";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_post);
		// initView must run before the adapter calls below, because it is where mAdapter is
		// created.
		initView();
		isPostVideo=getIntent().getBooleanExtra(EXTRA_VIDEO, false);
		// Replaces the field's initial empty list with the list from the intent, and setGridData
		// then copies it into the grid.
		imgList=getIntent().getParcelableArrayListExtra(EXTRA_DATA_LIST);
		
		mAdapter.setGridData();
		mAdapter.notifyDataSetChanged();
		initSection();
	}
	
	/**
	 * Restores the section last saved under "PlazaTabData". The fid and the name must both be
	 * non-empty; otherwise sectionEntity stays null and the section label keeps its layout text.
	 */
	private void initSection(){
		SharedPreferences sp = getSharedPreferences("PlazaTabData", Activity.MODE_PRIVATE);
		String fid=sp.getString("fid", null);
		String name=sp.getString("name", null);
		if(!StringUtil.isEmpty(fid)&&!StringUtil.isEmpty(name)){
			
			sectionEntity=new ChooseSectionActivity.SectionEntity(fid,name);
		}
		
		if(sectionEntity!=null){
			((TextView)findViewById(R.id.txt_section)).setText(sectionEntity.getName());
		}
		
	}
	
	private void initView(){
		mEditText=(EditText)findViewById(R.id.edittxt_title);
		mGridView=(GridView)findViewById(R.id.grid_img);
		mTxtAddress=(TextView)findViewById(R.id.txt_address);
		mLinearRealname=(LinearLayout)findViewById(R.id.linear_realname_post);
		mCheckRealname=(CheckBox)findViewById(R.id.checkbox_realname);
		mTextRealname=(TextView)findViewById(R.id.txt_realname);
		
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteImageDialog();
				
			}
		});
		
		mAdapter=new ImageAdapter();
		mGridView.setAdapter(mAdapter);
		
		// The location text is read once, when the view is built.
		mTxtAddress.setText(QsApplication.app().getLocationStr());
		
		// The whole row toggles the checkbox. Unchecked sets anonymous to 1 and checked sets it to
		// 0, and the uploads send this value as the "anonymous" field.
		mLinearRealname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCheckRealname.isChecked()){
					mCheckRealname.setChecked(false);
					mTextRealname.setText("匿名发布");
					anonymous=1;
				}else{
					mCheckRealname.setChecked(true);
					mTextRealname.setText("实名发布");
					anonymous=0;
				}
				
			}
		});
		
		
	}
	/**
	 * Confirmation dialog shared by the cancel button and the back key. OK dismisses it and
	 * finishes the activity, so the draft is discarded; cancel or a touch outside keeps the user
	 * editing.
	 */
	private void showDeleteImageDialog() {
		final Dialog dialog=new Dialog(this,R.style.Transparent);
		View view = LayoutInflater.from(this).inflate(R.layout.smssdk_send_msg_dialog,
				null);
		TextView txt_title =(TextView)view.findViewById(R.id.dialog_title);
		TextView txt_alert =(TextView)view.findViewById(R.id.dialog_alert);
		txt_title.setText("退出此次编辑？");
		txt_alert.setText("生活广场");
		dialog.setContentView(view);
		dialog.findViewById(com.calbedor.mobile.R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				EditPostActivity.this.finish();
			}
		});
		dialog.findViewById(com.calbedor.mobile.R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Checks run in order: login, title, section, at least one media item. The first check that
	 * fails shows a toast or opens login and returns. After logging in, the user must tap send
	 * again.
	 */
	public void OnSendClick(View v){
		//先判断是否要登录
		if(!UserInfo.hasLogin()){
			Intent it=new Intent(this,LoginActivity.class);
			startActivity(it);
			return;
		}
		String title=mEditText.getText().toString();
		if (StringUtil.isEmpty(title)) {
			Toast.makeText(this, "帖子标题不能为空~", Toast.LENGTH_SHORT).show();
			mEditText.requestFocus();
			return;
		}
		if(sectionEntity==null||StringUtil.isEmpty(sectionEntity.getFid())){
			Toast.makeText(this, "请指定发帖到哪儿~", Toast.LENGTH_SHORT).show();
			return;
		}
		if(imgList.size()<1){
			Toast.makeText(this, "请添加图片~", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog cannot be cancelled, so the user stays on this screen while the upload runs.
		// Only the upload's message callback dismisses it.
		mDlg=null;
			mDlg = new ProgressDialog(EditPostActivity.this);	
			mDlg.setMessage("发帖中...");
			mDlg.setCanceledOnTouchOutside(false);
			mDlg.setCancelable(false);
			mDlg.show();
			doUploadList(imgList);
	}
	private ProgressDialog mDlg;
	/**
	 * In video mode only item 0 is sent. OnSendClick has already ensured the list holds at least
	 * one item.
	 */
	private void doUploadList(ArrayList<MediaEntity> li){
		if(li!=null){
			if(isPostVideo){
				Log.e("WLH", "li.size:"+li.size()+" isPostVideo:"+isPostVideo);
				doUploadVideo(li.get(0));
			}else{
				doUploadImage(li);
			}
		}		
	}
	
	private int anonymous=0;
	
	/**
	 * Sends all selected images in one multipart request. The filetype field "1" marks them as
	 * images for the server.
	 */
	private void doUploadImage(ArrayList<MediaEntity> li){
		
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("fid", sectionEntity.getFid());//广场板块编号
			map.put("fidname", sectionEntity.getName());
			map.put("token", UserInfo.getToken());//凭证
			map.put("subject", mEditText.getText().toString());//标题
			map.put("content", "");//正文
			map.put("authorid", UserInfo.getUid());//用户id
			map.put("filetype", "1");//文件类型(1.图片，2.视频)
			map.put("anonymous", anonymous+"");//是否匿名
			// "seat" is added only when a location is known, in the form
			// "latitude,longitude|text", for example 29.65,91.13 followed by "|" and the location
			// string.
			if(QsApplication.app().getLocation()!=null){
				map.put("seat", QsApplication.app().getLocation().latitude+","+QsApplication.app().getLocation().longitude+"|"+QsApplication.app().getLocationStr());
			}
			
			Log.e("WLH", "doUploadImage fid:"+sectionEntity.getFid()+
					"\n fidname:"+sectionEntity.getName()+
					"\n subject:"+mEditText.getText().toString()+
					"\n authorid:"+UserInfo.getUid()+
					"\n anonymous:"+anonymous);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both callbacks are registered before execute, so progress and the final reply both reach
		// this activity.
		final HttpMultipartPost post = new HttpMultipartPost("https://forum.example/api.php?mod=xzksPlazathread", li, "UTF-8",XzqsConstants.IMAGE, map);
		
		post.setCallBack(new HttpMultipartPost.CallBack() {
			
			@Override
			public void update(Integer percent, Integer total) {
				// Only the percentage is shown; total is not used.
				mDlg.setMessage("已上传"+percent+"%");
			}
		});
		post.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {
			
			@Override
			public void msg(String ss) {
				Log.e("WLH", "CallBackMsg:"+ss);
				mDlg.dismiss();
				// The dialog is dismissed first, and handleResult then decides whether to show a
				// toast and whether to close the editor.
				handleResult(ss);
				
				
				
			}
		});
		
		
		post.execute();
		
	}
	
	/**
	 * Builds the same fields as doUploadImage but with filetype "2", and passes the video as a
	 * one-element path array rather than as a MediaEntity list.
	 */
	private void doUploadVideo(MediaEntity s){
		String mPath=s.getPath();
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("fid", sectionEntity.getFid());//广场板块编号
			map.put("fidname", sectionEntity.getName());
			map.put("token", UserInfo.getToken());//凭证
			map.put("subject", mEditText.getText().toString());//标题
			map.put("content", "");//正文
			map.put("authorid", UserInfo.getUid());//用户id
			map.put("filetype", "2");//文件类型(1.图片，2.视频)
			map.put("anonymous", anonymous+"");//是否匿名
			if(QsApplication.app().getLocation()!=null){
				map.put("seat", QsApplication.app().getLocation().latitude+","+QsApplication.app().getLocation().longitude+"|"+QsApplication.app().getLocationStr());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.e("WLH", "doUploadVideo fid:"+sectionEntity.getFid()+
				"\n fidname:"+s.getName()+
				"\n subject:"+mEditText.getText().toString()+
				"\n authorid:"+UserInfo.getUid()+
				"\n anonymous:"+anonymous);
		HttpMultipartPost post=new HttpMultipartPost("https://forum.example/api.php?mod=xzksPlazathread", new String[]{mPath}, "UTF-8", XzqsConstants.VIDEO, map);
		
		post.setCallBack(new HttpMultipartPost.CallBack() {
			
			@Override
			public void update(Integer percent, Integer total) {
				mDlg.setMessage("已上传"+percent+"%");
			}
		});
		post.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {
			
			@Override
			public void msg(String ss) {
				Log.e("WLH", "CallBackMsg:"+ss);
				mDlg.dismiss();
				handleResult(ss);
				
				
				
			}
		});
		post.execute();
	}
	
	/**
	 * An empty response is treated as a failure. Code 1001 asks the user to log in again, and code
	 * 1 is a plain failure. Any other code shows the server message, and the editor closes only
	 * when that message contains "成功". A malformed response is a failure too.
	 */
	private void handleResult(String s){
		if(StringUtil.isEmpty(s)){
			Toast.makeText(this, "发帖失败", Toast.LENGTH_SHORT).show();
		}else{
			try {
				JSONObject jObj = new JSONObject(s);
				// For example, {"code":0,"message":"发帖成功"} shows that message and closes the
				// editor, while {"code":1001} starts the re-login flow and keeps the draft open.
				int code = jObj.getInt("code");
				if (code == 1001) {
					ReLoginUtil.ReLogin(this, null);
				} else if(code==1){
					Toast.makeText(this, "发帖失败", Toast.LENGTH_SHORT).show();
				} else {
					String msg = jObj.getString("message");
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
					if (msg.contains("成功")) {
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "发帖失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	  /**
	   * Returns a frame chosen by MediaMetadataRetriever.getFrameAtTime() with no time argument,
	   * or null if the path cannot be read. The retriever is released in finally on both paths.
	   */
	  public Bitmap getVideoThumbnail(String filePath) {
	        Bitmap bitmap = null;
	        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	        try {
	            retriever.setDataSource(filePath);
	            bitmap = retriever.getFrameAtTime();
	        } catch(IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (RuntimeException e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                retriever.release();
	            } catch (RuntimeException | java.io.IOException e) {
	                e.printStackTrace();
	            }
	        }      
	        return bitmap;
	    }
	  
	  /**
	   * Passes the current section name so the chooser can show it. The chosen section comes back
	   * through onActivityResult.
	   */
	  public void OnSectionClick(View v){
		  Intent it=new Intent(this,ChooseSectionActivity.class);
		  if(sectionEntity!=null)
			  it.putExtra("CURRENT_SECTION", sectionEntity.getName());
		  startActivityForResult(it,REQUEST_CODE);
	  }
	  
	   @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		   // With RESULT_OK, the request code decides between replacing the list (preview) and
		   // appending to it (picker). The grid is then rebuilt from imgList.
		   if(resultCode==RESULT_OK){
			   Log.e("WLH", "resultCode == RESULT_OK requestCode:"+requestCode);
			   ArrayList<MediaEntity> li=data.getParcelableArrayListExtra("CheckedMediaList");
			   // the preview screen returns the whole list, the picker only the new items
			   if(requestCode==REQUEST_CODE){
				   imgList.clear();
			   }
			   imgList.addAll(li);
			mAdapter.setGridData();
			mAdapter.notifyDataSetChanged();
		   }else if(resultCode==REQUEST_CODE){
			   Log.e("WLH", "resultCode == "+REQUEST_CODE);
			   ArrayList<MediaEntity> li=data.getParcelableArrayListExtra("CheckedMediaList");
			   imgList.addAll(li);
				mAdapter.setGridData();
				mAdapter.notifyDataSetChanged();
		   }else if(resultCode==100){
			   sectionEntity=(ChooseSectionActivity.SectionEntity)data.getSerializableExtra("fid");
			   ((TextView)findViewById(R.id.txt_section)).setText(sectionEntity.getName());
		   }
	    }
	    
	    /**
	     * Collects the file path of each selected item, in imgList order.
	     */
	    private ArrayList<String> getImagePathList(){
	    	ArrayList<String> li = new ArrayList<String>();
	    	for(MediaEntity entity:imgList){
				li.add(entity.getPath());
			}
			return li;
	    }
	    
	    
   /**
    * imgList holds the selected media. The adapter's gridData is a copy of it, possibly followed
    * by one placeholder item.
    */
   ImageAdapter mAdapter;
   ArrayList<MediaEntity> imgList = new ArrayList<MediaEntity>();
	
	public class ImageAdapter extends BaseAdapter{
		ArrayList<MediaEntity> gridData =new ArrayList<MediaEntity>();
		
		/**
		 * Must be called after each change to imgList, before notifyDataSetChanged. For example,
		 * with three images and a limit above three, gridData holds four items and the last one is
		 * the add tile.
		 */
		public void setGridData(){
			gridData.clear();
			gridData.addAll(imgList);
			// placeholder item that shows the "add image" button
			if(!isPostVideo){
				if(imgList.size()<PreviewImageActivity.mMaxSelectCount){
					MediaEntity temp= new MediaEntity("last_item", "last_item", XzqsConstants.IMAGE);
					gridData.add(temp);
				}
			}
			 
			Log.e("WLH", "gridData size:"+gridData.size()+" isPostVideo:"+isPostVideo);
		}
	
		@Override
		public int getCount() {
			
			return gridData.size();
		}

		@Override
		public MediaEntity getItem(int position) {
			
			return gridData.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call instead of reusing convertView, so each click
			// listener is bound to its own position.
			convertView=LayoutInflater.from(EditPostActivity.this).inflate(R.layout.item_grid_editpost, parent, false);
			ImageView mImageView=(ImageView)convertView.findViewById(R.id.grid_img);
			// Four items per row would leave slack, so the width is a fifth of the screen minus
			// 40dp. For example, 1080px minus 120px (40dp at density 3) gives 960 / 5 = 192px
			// squares.
			int imgWidth=(QsApplication.app().getScreenwidth()-Tool.dip2px(EditPostActivity.this,40))/5;
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(imgWidth,imgWidth);
			mImageView.setLayoutParams(params);
			// This repeats setGridData's condition, so the tile drawn as "add" is exactly the
			// placeholder item. All other positions index imgList directly, which works because
			// gridData begins with the same items.
			if(imgList.size()<PreviewImageActivity.mMaxSelectCount&&(position==gridData.size()-1)&&!isPostVideo){
				mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				mImageView.setImageResource(R.drawable.icon_addimg);
				mImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent it=new Intent(EditPostActivity.this,MediaPickerActivity.class);
						it.putExtra(MediaPickerActivity.EXTRA_FROM_ACT,XzqsConstants.FROMACT_EDITPOST_IMAGE);
						// The picker may return only as many items as the limit still allows. For
						// example, with a limit of 9 and 4 images already chosen, it may return 5.
						it.putExtra(MediaPickerActivity.EXTRA_CAN_SELECT_COUNT,PreviewImageActivity.mMaxSelectCount-imgList.size());
						it.putExtra(XzqsConstants.MEDIA_MODE,XzqsConstants.IMAGE);
						EditPostActivity.this.startActivityForResult(it,REQUEST_CODE_PIKER);
						
					}
				});
				
			}
			else
			{	if(!isPostVideo){
				mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Bitmap bitmap = ImageUtils.decodeSampledBitmapFromPath(imgList.get(position).getPath(), imgWidth, imgWidth);
				mImageView.setImageBitmap(bitmap);
				mImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The preview gets the full list and the tapped index. Its result comes
						// back under REQUEST_CODE and replaces imgList.
						Intent it=new Intent(EditPostActivity.this,PreviewImageActivity.class);
						it.putParcelableArrayListExtra("Media_entity", imgList);
						it.putExtra("Select_count", imgList.size());
						it.putExtra("Media_index", position);
						EditPostActivity.this.startActivityForResult(it,REQUEST_CODE);
					}
				});
				}else{
					convertView.findViewById(R.id.btnPlay).setVisibility(View.VISIBLE);
					mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					mImageView.setImageBitmap(getVideoThumbnail(imgList.get(position).getPath()));
					
					mImageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse("file://"+imgList.get(position).getPath());  
							Intent it = new Intent(Intent.ACTION_VIEW); 
							it.setDataAndType(uri, "video/*"); 
							startActivity(it); 
						}
					});
				}
			}
			return convertView;
		}
		
	}


	/**
	 * The back key goes through the same confirmation as the cancel button instead of closing
	 * immediately.
	 */
	@Override
	public void onBackPressed() {
		showDeleteImageDialog();
	}
	
	
	
}
