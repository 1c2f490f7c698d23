/*
 * Hosts a CommentListFragment for one topic, with a bottom bar for writing a new entry. Extras in
 * the launching intent set the mode. The leader flag switches the title and hint to messages, and
 * the plaza flag chooses the endpoint a submission posts to. The topic id and list URL are passed
 * on to the fragment. Submitting requires login; without it LoginActivity opens. The CommentTask
 * built here hides the keyboard and cancels on blank text. When the reply contains the success
 * word, it tells the fragment to show loading and refresh.
 */
package com.calbedor.tibetqs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.fragment.CommentListFragment;
import com.calbedor.tibetqs.task.CommentTask;
import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.UserInfo;

/**
 *         评论列表页面，留言列表页面
 */
public class CommentListActivity extends TRSFragmentActivity {

	public static final String EXTRA_ARTICLE_TITLE = "acticletitle";//文章标题
	private EditText mEditTextComment;
	private View mBottomBar;
	private CommentListFragment fragment;
	private boolean isPlazaComment = false;
	private boolean isLeaderComment = false;
	public static final String EXTRA_ISLeader = "isLeadercomment";//是否为留言列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentlist);
		isLeaderComment = getIntent().getBooleanExtra(EXTRA_ISLeader, false);// 是否为留言列表
		fragment = new CommentListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(CommentListFragment.EXTRA_TID, getIntent()
				.getStringExtra(CommentListFragment.EXTRA_TID));
		if (isLeaderComment) {
			bundle.putString(CommentListFragment.EXTRA_TITLE, "留言");
		} else {
			bundle.putString(CommentListFragment.EXTRA_TITLE, "评论");
		}
		bundle.putBoolean(CommentListFragment.EXTRA_IS_PLAZA_COMMENT, getIntent()
				.getBooleanExtra(CommentListFragment.EXTRA_IS_PLAZA_COMMENT, false));
		bundle.putString(CommentListFragment.EXTRA_URL,getIntent().getStringExtra(CommentListFragment.EXTRA_URL));
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, fragment).commit();
		fragment.notifyDisplay();
		// Read from the same extra that was handed to the fragment, so the list and the submit
		// path use the same plaza flag.
		isPlazaComment = getIntent().getBooleanExtra(CommentListFragment.EXTRA_IS_PLAZA_COMMENT, false);
		initBottomView();

	}

	private void initBottomView() {
		mBottomBar = findViewById(R.id.bottom_bar_comment);
		// Hides the collapsed comment row and shows the edit row, so the text input is open as
		// soon as the page appears.
		mBottomBar.findViewById(R.id.linear_comment).setVisibility(View.GONE);
		mBottomBar.findViewById(R.id.linear_comment_edit).setVisibility(
				View.VISIBLE);
		mEditTextComment = (EditText) mBottomBar
				.findViewById(R.id.comment_edit);
		if (isLeaderComment) {
			mEditTextComment.setHint("写留言");
		}
	}

	/**
	 * 提交评论
	 */
	public void onBtnCommentSubmitClick(View v) {
		String url;
		// Both endpoints take the same topic id extra; only the query parameter name differs, tid
		// versus topicid.
		if (isPlazaComment) {
			url = "https://api.example/api.php?mod=xzksPlazapost&tid="
					+ getIntent().getStringExtra(CommentListFragment.EXTRA_TID);
		} else {
			url = "https://api.example/api.php?mod=xzksCommentpost&topicid="
					+ getIntent().getStringExtra(CommentListFragment.EXTRA_TID);
		}
		String commentcontent = mEditTextComment.getText().toString().trim();
		String subject = getIntent().getStringExtra(EXTRA_ARTICLE_TITLE);
		// 检验是否已经登录
		if (UserInfo.hasLogin()) {
			CommentTask task = createTask();
			// The order is url, content, subject. The subject is the article title extra and is
			// null when the caller did not send it.
			String[] params = { url, commentcontent, subject };
			task.execute(params);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	private CommentTask createTask() {
		CommentTask task = new CommentTask(this) {

			protected void onPreExecute() {
				super.onPreExecute();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditTextComment.getWindowToken(), 0);
				// 判断评论内容是否为空
				if (TextUtils.isEmpty(mEditTextComment.getText().toString().trim())) {
					Toast.makeText(CommentListActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
					cancel(true);

				} else {
					// The text was already copied into the params before execute, so clearing the
					// field here does not change what is sent.
					mEditTextComment.setText("");
				}
			}

			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				// Success is detected by the reply containing the word for success. A null or any
				// other reply leaves the list as it is.
				if (s != null && s.contains("成功")) {
					fragment.showLoading();
					fragment.showRefreshing();
				}
			}
		};
		return task;
	}
}
