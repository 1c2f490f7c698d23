/*
 * Shows a deal page in a WebViewFragment, with a bottom bar for commenting, collecting, sharing
 * and opening a map. The page URL comes straight from the extras, while the "listitem" extra
 * supplies the ids and text used by the bar's actions. On start, a remote request checks whether
 * the user has already collected the item and sets the collect label. That label text then decides
 * whether the collect button adds or removes the item. The map button does something only when the
 * item has a mapid.
 */
package com.calbedor.tibetqs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.fragment.WebViewFragment;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.fragment.CommentListFragment;
import com.calbedor.tibetqs.navi.PreferenceMapActivty;
import com.calbedor.tibetqs.task.CommentTask;
import com.calbedor.tibetqs.ui.KeyboardLayout;
import com.calbedor.tibetqs.utils.CollectOrCancelUtils;
import com.calbedor.types.InterestNewsListEntity;
import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.ShareSDKUtil;
import com.calbedor.util.StringUtil;
import com.calbedor.view.TopBar;
import com.calbedor.wcm.LoadWCMJsonTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.endlessstudio.util.json.JSONObjectHelper;

public class PerferenceDetailActivity extends TRSFragmentActivity {
	
	public static final String EXTRA_TITLE = "title";
	
	public static final String EXTRA_URL = WebViewFragment.EXTRA_URL;
	
	public static final String EXTRA_LISTITEM = "listitem";
	
	WebViewFragment fragment ;
	
	//下面这几个变量主要用于布局中的控件，来隐藏显示控件
	private LinearLayout mLinearComment;
	
	private LinearLayout mLinearCommentEdit;
	
	private EditText mEditTextComment ; 
	
	private TextView mCollectText;
	
	private TextView txt_map;
	
	private ImageView img_map;
	
	private InterestNewsListEntity.InterestNews mListItem;
	
	private View mBottomBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		setContentView(R.layout.activity_preference_detail);
		
		// Here the fragment loads the URL extra unchanged; no agent parameter is added.
		fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_URL, getIntent().getStringExtra(EXTRA_URL));
		bundle.putString(EXTRA_TITLE, getIntent().getStringExtra(EXTRA_TITLE));
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
		fragment.notifyDisplay();
		
		// Runs after the fragment commit; initView is also where the collect-state request starts.
		initView();
	}

	private void initView() {
		mListItem = (InterestNewsListEntity.InterestNews) getIntent().getSerializableExtra(EXTRA_LISTITEM);
		mBottomBar = findViewById(R.id.bottom_bar_perference);
		mLinearComment = (LinearLayout)mBottomBar.findViewById(R.id.linear_comment);
		mLinearComment.setVisibility(View.VISIBLE);
		mLinearCommentEdit = (LinearLayout)mBottomBar.findViewById(R.id.linear_comment_edit);
		mEditTextComment = (EditText) mBottomBar.findViewById(R.id.comment_edit);
		mCollectText = (TextView)findViewById(R.id.preference_collect_text);
		txt_map = (TextView)findViewById(R.id.txt_map_preference);
		img_map = (ImageView)findViewById(R.id.img_map_preference);
		
		
		// The icon and text colour are shown as active only when a mapid exists, which matches the
		// early return in onBtnMapClick.
		if(mListItem != null && !StringUtil.isEmpty(mListItem.mapid)){
			img_map.setImageResource(R.drawable.icon_map_qs);
			txt_map.setTextColor(getResources().getColor(R.color.subcontent_txt_color));
		}else{
			img_map.setImageResource(R.drawable.icon_map_qs_gray);
			txt_map.setTextColor(getResources().getColor(R.color.tabbar_txt));
		}
		
		KeyboardLayout mainView = (KeyboardLayout) findViewById(R.id.news_detail);
		mainView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {	
			@Override
			public void onKeyBoardStateChange(int state) {
				Log.e("", "keyboard state:"+state);
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					mLinearComment.setVisibility(View.VISIBLE);
					// INVISIBLE, unlike GONE, keeps the edit row's space in the layout while it is
					// hidden.
					mLinearCommentEdit.setVisibility(View.INVISIBLE);
					break;
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					Log.e("", "keyboard mLinearCommentEdit show---:"+state);
					mLinearComment.setVisibility(View.GONE);
					mLinearCommentEdit.setVisibility(View.VISIBLE);
					mEditTextComment.requestFocus();
					break;
				}
				
			}
		});
		
		getCollectState(mCollectText);
	}
	
	/**
	 * The category text is URL-encoded as UTF-8 before it goes into the query, alongside the user
	 * id, topic id and token. The label changes only when code is 0 and status is positive; any
	 * other reply, or an error, leaves the label as it was.
	 */
	private void getCollectState(final TextView view){
		String category = "优惠";
		try {
			category = URLEncoder.encode(category, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = String
				.format("https://bbs.example/api.php?mod=xzksShoucstatus&authorid=%s&topicid=%s&category=%s&token=%s",
						UserInfo.getUid(), mListItem.docid, category, UserInfo.getToken());
		LoadWCMJsonTask task = new LoadWCMJsonTask(this){

			@Override
			public void onDataReceived(String result, boolean isCache)
					throws Exception {
				Log.e("DEV", "CollectState result:"+result);
				if(!TextUtils.isEmpty(result)){
					JSONObjectHelper json = new JSONObjectHelper(result);
					// A reply without a code counts as a failure, because the default is 1.
					int code = json.getInt("code", 1);
					if(code == 0){
						int status = json.getInt("status", 0);
						if(status > 0){
							view.setText("已收藏");
						}
					}
				}				
			}

			@Override
			public void onError(Throwable t) {
			}
			
		};	
		task.startAlwaysRemote(url);
	}
	
	//评论按钮的点击事件
	public void onBtnCommentSubmitClick(View v){
		String subject = mListItem.MetaDataTitle;
		String url = "https://bbs.example/api.php?mod=xzksCommentpost&topicid=" + mListItem.docid;
		// The text is read before onPreExecute clears the field, and then passed in the order
		// CommentTask expects: URL, text, subject.
		String commentcontent = mEditTextComment.getText().toString();
		if(UserInfo.hasLogin()){
			CommentTask task = createTask();	
			String[] params={url,commentcontent,subject};
			task.execute(params);
		}else{
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}
	}
	
	private CommentTask createTask(){
		CommentTask task = new CommentTask(this) {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				mLinearComment.setVisibility(View.VISIBLE);
				mLinearCommentEdit.setVisibility(View.GONE);				
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(mEditTextComment.getWindowToken(),0);
				
				if(TextUtils.isEmpty(mEditTextComment.getText().toString())){
					Toast.makeText(PerferenceDetailActivity.this,"评论内容不能为空",Toast.LENGTH_SHORT).show();
					cancel(true);
				}else{
					mEditTextComment.setText("");
				}
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
			}				
			
		};
		
		return task;
	}

	@Override
	public void onBtnBackClick(View view) {
		finish();
	}
	
	public void onBtnCollectClick(View v){
		// The label text serves as the collected state: "收藏" means the item is not yet collected,
		// and any other text means it is. Collecting sends the whole item serialized by Gson,
		// under the same category used in the status query.
		if(mCollectText.getText().toString().equals("收藏")){
			String content = new Gson().toJson(mListItem);
			Log.e("DEV", "collect content:"+content);
			CollectOrCancelUtils.Collect(this, "优惠", content, mListItem.docid, true, mCollectText);		
		}else{
			CollectOrCancelUtils.cancelCollect(this, mListItem.docid, true, mCollectText);		
		}
	}
	
	public void onBtnMapClick(View v){
		// Without a mapid the tap is ignored, which matches the greyed icon.
		if(mListItem == null || StringUtil.isEmpty(mListItem.mapid)){
			return;
		}
		Intent intent = new Intent(this, PreferenceMapActivty.class);
		intent.putExtra("map", mListItem.mapid);
		intent.putExtra("name", mListItem.MetaDataTitle);
		intent.putExtra("address", mListItem.saddress);
		intent.putExtra("tel", mListItem.stel);
		
		startActivity(intent);
	}
	//查看全部评论按钮的点击事件
	public void onBtnCommentClick(View v){
		Intent intent = new Intent(this,CommentListActivity.class);
		intent.putExtra(CommentListFragment.EXTRA_TID,mListItem.docid);
		intent.putExtra("acticletitle", mListItem.MetaDataTitle);
		startActivity(intent);
	}

	public void onBtnShareClick(View view) {
		String imageurl = "";
		// Only the first related photo is used, and only when its URL is not empty; otherwise the
		// share goes out with an empty image URL.
		if(mListItem.RelPhoto != null && mListItem.RelPhoto.size() > 0){
			if (!TextUtils.isEmpty(mListItem.RelPhoto.get(0).picurl)) {
				imageurl = mListItem.RelPhoto.get(0).picurl;
			}
		}
		
		ShareSDKUtil.showShare(this, mListItem.MetaDataTitle, imageurl, mListItem.docURL,mListItem.Content);		
	}
	
	@Override
	public void onBackPressed() {
		//如果当前页面可以进行后退操作,会调用浏览器内置后退处理	
		if(fragment != null && fragment.getWebView() != null && fragment.getWebView().canGoBack()){
			// Steps back in the WebView's history; the activity closes only once there is no
			// history left.
			fragment.getWebView().goBack();// 返回上一页面
			
		}else{
			 
			super.onBackPressed();
		}
		
	}

	@Override
	protected void initializeTopBar(TopBar topbar) {
		super.initializeTopBar(topbar);
	}
}
