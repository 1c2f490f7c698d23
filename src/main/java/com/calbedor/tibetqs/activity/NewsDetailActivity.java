/*
 * Shows one article in a WebViewFragment, with a bottom bar for posting a comment, opening the
 * comment list, sharing and showing the reply count. The article comes from the "listitem" extra,
 * or is built from the URL and title extras when that extra is missing. Push launches hide the bar
 * and skip the receiver and the count request. For other launches, URL-change broadcasts show the
 * bar only while the WebView is on the article's own address. Keyboard state, the comment buttons
 * and a finished post all switch the bar between its button row and its edit row.
 */
package com.calbedor.tibetqs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.fragment.WebViewFragment;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.entity.CommentCountListEntity;
import com.calbedor.tibetqs.fragment.CommentListFragment;
import com.calbedor.tibetqs.task.CommentTask;
import com.calbedor.tibetqs.ui.KeyboardLayout;
import com.calbedor.types.InterestNewsListEntity;
import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.ShareSDKUtil;
import com.calbedor.view.TopBar;
import com.calbedor.wcm.LoadWCMJsonTask;

public class NewsDetailActivity extends TRSFragmentActivity{
	
    public static final String ACTION_URL_CHANGED="com.calbedor.mobileapp.action.urlchanged";
    
	public static final String EXTRA_TITLE = "title";
	
	public static final String EXTRA_URL = WebViewFragment.EXTRA_URL;
	
	public static final String EXTRA_LISTITEM = "listitem";
	
	public static final String EXTRA_IsPush = "isPush";
	
	/**
	 * Kept so that back presses can walk the WebView's history before the activity closes.
	 */
	WebViewFragment fragment ;
	
	//下面这四个变量主要用于布局中的控件，来隐藏显示控件
	private LinearLayout mLinearComment;
	
	private LinearLayout mLinearCommentEdit;
	
	private EditText mEditTextComment ; 
	
	private TextView mReplyNum;
	
	//当前网页的URL
	private String currentUrl;
	
	private InterestNewsListEntity.InterestNews mListItem;
	
	private View mBottomBar;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy under the same isPush test, so the two
	 * calls always stay paired.
	 */
	private UrLChangedReceiver receiver = new UrLChangedReceiver();
	
	private boolean isPush = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		setContentView(R.layout.activity_news_detail);
		// Must be read before initView, which hides the bottom bar for push launches.
		isPush = getIntent().getBooleanExtra(EXTRA_IsPush, false);
		// Runs before articleUrl so that mListItem is already set when the URL is built.
		initView();
		fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_URL, articleUrl());
		if(isPush){
			// Push launches get a fixed title instead of the title extra.
			bundle.putString("title", "推送消息");
		}else{
			bundle.putString("title", getIntent().getStringExtra(EXTRA_TITLE));	
		}		
		bundle.putString("articletitle", mListItem.MetaDataTitle);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
		fragment.notifyDisplay();
		
		// Push launches never register, which matches the skipped unregister in onDestroy.
		if(!isPush){
			registerReceiver();
		}	
	}

	// 文章原始页面的地址：加上 agent=app 参数
	private String articleUrl(){
		String url = mListItem.docURL;
		if(!url.contains("?")){
			url = url + "?agent=app";
		}else if(url.contains("?") && !url.contains("agent=app")){
			url = url + "&agent=app";
		}
		return url;
	}

	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_URL_CHANGED);
		
		registerReceiver(receiver, filter);
		
	}
	
	// 网页地址变化时，仅在文章原始页面显示底部评论栏
	private class UrLChangedReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				if(intent.getAction().equals(ACTION_URL_CHANGED)){
					
					// The URL is rebuilt the same way as in onCreate, so the equality test
					// compares against the exact address the fragment first loaded.
					String url = articleUrl();
					
					currentUrl = intent.getStringExtra("current_url");
			        
			        if(url.equals(currentUrl)){
			        	mBottomBar.setVisibility(View.VISIBLE);
			        }else{
			        	mBottomBar.setVisibility(View.GONE);
			        }        
					
				}
							
			}
			
		}
		
	}
	
	private void initView() {
		// Falls back to a bare item built from the URL and title extras, so later code can read
		// docURL and MetaDataTitle without a null check.
		mListItem = (InterestNewsListEntity.InterestNews) getIntent().getSerializableExtra("listitem");
		if(mListItem == null){
			mListItem = new InterestNewsListEntity.InterestNews();
			mListItem.setDocURL(getIntent().getStringExtra(EXTRA_URL));
			mListItem.setMetaDataTitle(getIntent().getStringExtra(EXTRA_TITLE));
		}
		mBottomBar = findViewById(R.id.bottom_bar_comment);
		mLinearComment = (LinearLayout)mBottomBar.findViewById(R.id.linear_comment);
		// Starts in button-row mode; the edit row is shown only by onBtnCommentClick or when the
		// keyboard opens.
		mLinearComment.setVisibility(View.VISIBLE);
		mLinearCommentEdit = (LinearLayout)mBottomBar.findViewById(R.id.linear_comment_edit);
		mEditTextComment = (EditText) mBottomBar.findViewById(R.id.comment_edit);
		mReplyNum = (TextView) mBottomBar.findViewById(R.id.num_replies);
		if(isPush){
			mBottomBar.setVisibility(View.GONE);
		}
			
		KeyboardLayout mainView = (KeyboardLayout) findViewById(R.id.news_detail);
		// Keeps the bar in step with the soft keyboard: hiding it restores the button row, and
		// showing it switches to the edit row.
		mainView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {	
			@Override
			public void onKeyBoardStateChange(int state) {
				Log.e("", "keyboard state:"+state);
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					mLinearComment.setVisibility(View.VISIBLE);
					mLinearCommentEdit.setVisibility(View.GONE);
					break;
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					Log.e("", "keyboard mLinearCommentEdit show---:"+state);
					
					mLinearComment.setVisibility(View.GONE);
					mLinearCommentEdit.setVisibility(View.VISIBLE);
					break;
				}
				
			}
		});
		
		
	}
	
	/**
	 * Asks for the count of the topic id and writes the first entry's totalnum into the view, or
	 * "0" when the list is empty or the request fails. An empty result leaves the text as it was.
	 */
	private void getCommentCount(final TextView view,String tid){
		String url = String
				.format("http://bbs.example/api.php?mod=xzksCommentnum&topicids=%s",
						tid);
		LoadWCMJsonTask task = new LoadWCMJsonTask(this){

			@Override
			public void onDataReceived(String result, boolean isCache)
					throws Exception {
				if(!TextUtils.isEmpty(result)){
					CommentCountListEntity entity = new Gson().fromJson(result, CommentCountListEntity.class);
					if(entity.getDatas().size() > 0){
						view.setText(entity.getDatas().get(0).totalnum+"");
					}else{
						view.setText("0");
					}
				}				
			}

			@Override
			public void onError(Throwable t) {
				view.setText("0");
			}
			
		};	
		task.startRemote(url);
	}
	
	//评论按钮的点击事件
	public void onBtnCommentSubmitClick(View v){
		String subject = mListItem.MetaDataTitle;
		String url = "https://bbs.example/api.php?mod=xzksCommentpost&topicid=" + mListItem.docid;
		// The text is captured here, before onPreExecute clears the field, so the post still
		// carries what the user typed.
		String commentcontent = mEditTextComment.getText().toString();
		if(UserInfo.hasLogin()){
			CommentTask task = createTask();	
			// Order matters to CommentTask: URL, comment text, subject.
			String[] params={url,commentcontent,subject};
			task.execute(params);
		}else{
			// Users who are not logged in are sent to login, and nothing is posted.
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onBtnBackClick(View view) {		
		finish();
	}

	//查看全部评论按钮的点击事件
	public void onBtnMoreCommentsClick(View v){
		Intent intent = new Intent(this,CommentListActivity.class);
		intent.putExtra("acticletitle",mListItem.MetaDataTitle);
		intent.putExtra(CommentListFragment.EXTRA_TID, mListItem.docid);
		startActivity(intent);
	}
	
	public void onBtnCommentClick(View v){
		// Clears any earlier draft, then forces the keyboard up with focus on the field.
		mEditTextComment.setText("");
		mLinearComment.setVisibility(View.GONE);
		mLinearCommentEdit.setVisibility(View.VISIBLE);	
		mEditTextComment.requestFocus(); 
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditTextComment, InputMethodManager.SHOW_FORCED);
	}

	public void onBtnShareClick(View view) {
		String imageurl = "";
		if(mListItem.RelPhoto != null && mListItem.RelPhoto.size() > 0){
			if (!TextUtils.isEmpty(mListItem.RelPhoto.get(0).picurl)) {
				imageurl = mListItem.RelPhoto.get(0).picurl;
			}
		}
		
		ShareSDKUtil.showShare(this, mListItem.MetaDataTitle, imageurl, mListItem.docURL,mListItem.Content);		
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
					Toast.makeText(NewsDetailActivity.this,"评论内容不能为空",Toast.LENGTH_SHORT).show();
					cancel(true);
				}else{
					mEditTextComment.setText("");
				}
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				// The count is refreshed only when the server reply contains the success text.
				if(s != null && s.contains("成功")){
					getCommentCount(mReplyNum, mListItem.docid);
				}
				
			}
			
			
		};
		
		return task;
	}
	
	@Override
	public void onBackPressed() {
		//如果当前页面可以进行后退操作,会调用浏览器内置后退处理	
		if (fragment != null && fragment.getWebView() != null && fragment.getWebView().canGoBack()) {
			
			
			fragment.getWebView().goBack();
			Log.e("DEV", "gobackUrl:"+fragment.getWebView().getUrl());		

			// Once the history is used up, the WebView is back on the article, so the bottom bar
			// is shown again.
			if(!fragment.getWebView().canGoBack()){
				mBottomBar.setVisibility(View.VISIBLE);
			}
			
		} else {
			super.onBackPressed();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the count is refreshed after coming back from the comment list
		// or the login screen.
		if(!isPush){
			getCommentCount(mReplyNum, mListItem.docid);
		}
		
	}

	@Override
	protected void onPause() {
		// Hides the keyboard so it does not stay open when another screen comes forward.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(mEditTextComment.getWindowToken(),0);		
		super.onPause();
	}

	@Override
	protected void initializeTopBar(TopBar topbar) {
		super.initializeTopBar(topbar);
	}

	@Override
	protected void onDestroy() {
		if(!isPush){
			unregisterReceiver(receiver);	
		}
		super.onDestroy();
	}
	
}
