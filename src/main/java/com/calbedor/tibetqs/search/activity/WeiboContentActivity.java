/*
 * Shows one item's content in a WeiboContentFragment and lets a logged-in user post a comment on
 * it. The item id and URL come from the launching intent and are forwarded to the fragment. The
 * same item id keys the comment post. Submitting runs a CommentTask whose pre-execute step hides
 * the keyboard and rejects empty input, and whose completion refreshes the fragment.
 */
package com.calbedor.tibetqs.search.activity;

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
import com.calbedor.tibetqs.search.fragment.WeiboContentFragment;
import com.calbedor.tibetqs.task.CommentTask;
import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.view.TopBar;

public class WeiboContentActivity extends TRSFragmentActivity{
    private WeiboContentFragment fragment;
    private View mBottomBar;
    private EditText mEditTextComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_content);
        fragment = new WeiboContentFragment();
        Bundle bundle = new Bundle();
        // The tid extra is both passed to the fragment here and read again from the intent when
        // posting. Both must name the same item.
        bundle.putString(CommentListFragment.EXTRA_TID, getIntent().getStringExtra(CommentListFragment.EXTRA_TID));
        bundle.putString(CommentListFragment.EXTRA_TITLE, "微博内容");
        bundle.putString(CommentListFragment.EXTRA_URL,getIntent().getStringExtra(CommentListFragment.EXTRA_URL));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        fragment.notifyDisplay();
        initBottomView();
    }

    /**
     * The shared bottom bar has a read-only comment row and an edit row. This screen always shows
     * only the edit row.
     */
    private void initBottomView()
    {
        mBottomBar =  findViewById(R.id.bottom_bar_comment);
        // 隐藏评论栏
        mBottomBar.findViewById(R.id.linear_comment).setVisibility(View.GONE);
        // 显示评论编辑栏
        mBottomBar.findViewById(R.id.linear_comment_edit).setVisibility(View.VISIBLE);
        mEditTextComment = (EditText) mBottomBar.findViewById(R.id.comment_edit);
    }

    /**
     * Without a login the user is sent to LoginActivity and nothing is posted. The comment text
     * stays in the field for after returning.
     */
    public void onBtnCommentSubmitClick(View v)
    {
        if (UserInfo.hasLogin())
        {
            String commentcontent = mEditTextComment.getText().toString().trim();
            String url = "https://service.example/api.php?mod=xzksCommentpost&topicid=" + getIntent().getStringExtra(
                    CommentListFragment.EXTRA_TID);
            CommentTask task = createTask();
            // The text is trimmed and copied into params before onPreExecute clears the field, so
            // clearing it does not affect what is sent.
            String[] params = { url, commentcontent,getIntent().getStringExtra("acticletitle") };
            task.execute(params);
        }
        else
        {
            Intent intent = new Intent(WeiboContentActivity.this, LoginActivity.class);
            startActivity(intent);

        }
    }
    @Override
    protected void initializeTopBar(TopBar topbar)
    {
        if (topbar != null)
        {
            topbar.setTitleText("微博内容");
        }

    }

    private CommentTask createTask()
    {
        CommentTask task = new CommentTask(this) {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditTextComment.getWindowToken(), 0);

                // An empty field cancels the task before the post runs, with a toast. Otherwise
                // the field is cleared right away, before the result is known.
                if (TextUtils.isEmpty(mEditTextComment.getText().toString()))
                {
                    Toast.makeText(WeiboContentActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    cancel(true);
                }
                else
                {
                    mEditTextComment.setText("");
                }
            }

            @Override
            protected void onPostExecute(String s)
            {
                super.onPostExecute(s);
                // After the post completes, the fragment shows its loading and refreshing states.
                fragment.showLoading();
                fragment.showRefreshing();
            }
        };
        return task;
    }

}
