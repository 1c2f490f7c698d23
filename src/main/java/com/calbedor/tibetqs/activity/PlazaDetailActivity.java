/*
 * Shows one plaza post as an embedded web page, with a bottom bar for reading and posting
 * comments. The post id in the "tid" intent extra builds every URL used here: the JSON detail
 * request, the embedded display page, the share link and the comment post. initData loads the
 * detail JSON and shows the reply count, and it runs again after a comment is posted with a
 * success reply. The bottom bar switches between a collapsed row and an editor, driven both by the
 * comment button and by keyboard show and hide events.
 */
package com.calbedor.tibetqs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.fragment.WebViewFragment;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.fragment.CommentListFragment;
import com.calbedor.tibetqs.fragment.PlazaWebFragment;
import com.calbedor.tibetqs.task.CommentTask;
import com.calbedor.tibetqs.ui.KeyboardLayout;
import com.calbedor.types.ListItem;
import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.ShareSDKUtil;
import com.calbedor.view.TopBar;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PlazaDetailActivity extends TRSFragmentActivity {

	public static final String EXTRA_TID = "tid";
	/**
	 * Base of the detail JSON request; initData appends the raw tid and reads the response's
	 * "data" object.
	 */
	public static final String URL = "http://forum.example/api.php?mod=xzksPlazadetail&tid=";
	// 用于显示和分享的URL
	public static final String detailshowurl = "http://forum.example/api.php?mod=xzksPlazadetailshow&tid=";
	/**
	 * Reuses the web fragment's key; initView reads it only when no ListItem extra was passed.
	 */
	public static final String EXTRA_URL = WebViewFragment.EXTRA_URL;
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_LISTITEM = "listitem";
	public static final String EXTRA_ISCHECKED = "ischecked";

	/**
	 * Replaced in initView by the serialized extra, or by a new item holding only the URL extra;
	 * sharing reads its title, image URL and summary.
	 */
	private ListItem mListItem = new ListItem();

	private TextView mNumofreply;

	String fidname, title, author, dateline, contenturl, number;

	String post_url, commentcontent;

	PlazaWebFragment fragment;

	private TextView mFidname;
	private TextView mTitle;
	private TextView mAuthor;
	private TextView mDateline;
	// 评论
	private EditText mEditTextComment;
	private View mBottomBar;
	private LinearLayout mLinearCommentEdit;
	private LinearLayout  mLinearComment;
	private View mLoadingView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.interact));
		setContentView(R.layout.activity_plaza_detail);
		initView();
		// The request is asynchronous, so the loading view is shown first; the callback hides it
		// on success and on a JSON error alike.
		mLoadingView.setVisibility(View.VISIBLE);
		initData();
		fragment = new PlazaWebFragment();
		Bundle bundle = new Bundle();
		// For tid "42" the fragment loads the display URL ending in "tid=42&agent=app"; the share
		// link below omits the "&agent=app" suffix.
		bundle.putString(WebViewFragment.EXTRA_URL,
				detailshowurl + getIntent().getStringExtra(EXTRA_TID)+ "&agent=app");
		bundle.putString("title", getIntent().getStringExtra(EXTRA_TITLE));
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, fragment).commit();
		// commit() only schedules the transaction, so the fragment is not yet attached when this
		// call runs.
		fragment.notifyDisplay();
	}

	/**
	 * Runs from onCreate and again from the comment task after a successful post, so the reply
	 * count is refreshed after posting.
	 */
	private void initData() {
        RemoteDataService service = new RemoteDataService(PlazaDetailActivity.this);
		
		service.loadJSON(URL + getIntent().getStringExtra(EXTRA_TID),
				new BaseDataAsynCallback(){

					@Override
					public void onDataLoad(String result) {
						try {
							// Every field is read with getString, so one absent key throws and
							// none of the later fields or the reply count are updated.
							JSONObject obj = new JSONObject(result);
                            fidname = obj.getJSONObject("data").getString("fidname");
							title = obj.getJSONObject("data").getString("subject");
							author = obj.getJSONObject("data").getString("author");
							dateline = obj.getJSONObject("data").getString("dateline");
							contenturl = obj.getJSONObject("data").getString("message");
							number = obj.getJSONObject("data").getString("replies");
							mNumofreply.setText(number);
							mLoadingView.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
							mLoadingView.setVisibility(View.GONE);
						}
					}
		});
	}

	private void initView() {
		// initView must run before initData, because the load callback writes to mNumofreply and
		// mLoadingView, which are looked up here.
		mListItem = (ListItem) getIntent().getSerializableExtra(EXTRA_LISTITEM);
		if (mListItem == null) {
			mListItem = new ListItem();
			mListItem.setUrl(getIntent().getStringExtra(EXTRA_URL));
		}
		mNumofreply = (TextView) findViewById(R.id.num_replies);
		mBottomBar = findViewById(R.id.bottom_bar_comment);
		mLinearComment = (LinearLayout) mBottomBar.findViewById(R.id.linear_comment);
		// The collapsed row starts visible; the editor row is only revealed by the comment button
		// or a keyboard-shown event.
		mLinearComment.setVisibility(View.VISIBLE);
		mLinearCommentEdit = (LinearLayout) mBottomBar.findViewById(R.id.linear_comment_edit);
		mEditTextComment = (EditText) mBottomBar.findViewById(R.id.comment_edit);
		mLoadingView = findViewById(R.id.loading_view);
		// 监听键盘状态
		KeyboardLayout mainView = (KeyboardLayout) findViewById(R.id.news_detail);
		mainView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				Log.e("", "keyboard state:" + state);
				// A hidden keyboard restores the collapsed bar and a shown one shows the editor. Any other state
				// leaves both views as they are.
				switch (state) {
					case KeyboardLayout.KEYBOARD_STATE_HIDE:
						mLinearComment.setVisibility(View.VISIBLE);
						mLinearCommentEdit.setVisibility(View.GONE);
						break;
					case KeyboardLayout.KEYBOARD_STATE_SHOW:
						Log.e("", "keyboard mLinearCommentEdit show---:" + state);
						mLinearComment.setVisibility(View.GONE);
						mLinearCommentEdit.setVisibility(View.VISIBLE);
						break;
				}
			}
		});
	}

	// 评论发表事件
	public void onBtnCommentSubmitClick(View v) {
		// The post URL is rebuilt on each click from the same tid extra.
		post_url = "https://forum.example/api.php?mod="
				+ "xzksPlazapost&tid="
				+ getIntent().getStringExtra(EXTRA_TID);
		commentcontent = mEditTextComment.getText().toString().trim();
		// Without a login the typed text stays in the editor, and the user must tap submit again
		// after returning from LoginActivity.
		if (UserInfo.hasLogin()) {
			CommentTask task = createTask();
			// The arguments are read before onPreExecute clears the editor, so clearing the field
			// does not change the text that is posted.
			task.execute(post_url, commentcontent,null);
		} else {
			Intent intent = new Intent(PlazaDetailActivity.this,
					LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Wraps CommentTask so the bar collapses and the keyboard hides before posting, and so a
	 * success reply reloads the post detail.
	 */
	private CommentTask createTask() {
		CommentTask task = new CommentTask(this) {
			// 执行异步任务处理
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mLinearComment.setVisibility(View.VISIBLE);
				mLinearCommentEdit.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						mEditTextComment.getWindowToken(), 0);
				// The emptiness check runs on the trimmed text inside onPreExecute. Cancelling
				// here stops the task before it posts.
				if (TextUtils.isEmpty(mEditTextComment.getText().toString().trim())) {
					Toast.makeText(PlazaDetailActivity.this, "请输入评论内容",
							Toast.LENGTH_SHORT).show();
					cancel(true);
				} else
					mEditTextComment.setText("");
			}
			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				// A null reply or one without the success text leaves the reply count as it was.
				if (s != null && s.contains("成功"))
					initData();
			}
		};
		return task;
	}

	@Override
	public void onBtnBackClick(View view) {
		finish();
	}

	public void onBtnMoreCommentsClick(View v) {
		Intent intent = new Intent(this, CommentListActivity.class);
		intent.putExtra(CommentListFragment.EXTRA_TID,
				getIntent().getStringExtra(EXTRA_TID));
		// The flag tells the comment list to treat the tid as a plaza thread.
		intent.putExtra(CommentListFragment.EXTRA_IS_PLAZA_COMMENT, true);
		startActivity(intent);
	}

	public void onBtnCommentClick(View v) {
		mLinearComment.setVisibility(View.GONE);
		mLinearCommentEdit.setVisibility(View.VISIBLE);
		mEditTextComment.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard at once, which in turn fires the keyboard listener's show
		// case.
		imm.showSoftInput(mEditTextComment, InputMethodManager.SHOW_FORCED);
	}

	public void onBtnShareClick(View view) {
		ShareSDKUtil.showShare(this, mListItem.getTitle(), mListItem.getImgUrl(), detailshowurl
				+ getIntent().getStringExtra(EXTRA_TID), mListItem.getSummary());
	}

	@Override
	public void onBackPressed() {
		// Back first walks the embedded page's own history and only leaves the activity once the
		// web view cannot go back.
		if (fragment != null && fragment.getWebView() != null
				&& fragment.getWebView().canGoBack()) {
			fragment.getWebView().goBack();
		} else
			super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// Hides the keyboard so it does not stay open over the next screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditTextComment.getWindowToken(), 0);
		super.onPause();
	}
	
	@Override
	protected void initializeTopBar(TopBar topbar) {
		super.initializeTopBar(topbar);
		// A missing extra counts as true, so only an explicit false hides the top bar's right
		// button.
		boolean ischecked = getIntent().getBooleanExtra(EXTRA_ISCHECKED, true);
		if(!ischecked){
			topbar.getRightButton().setVisibility(View.GONE);
		}
	}
}
