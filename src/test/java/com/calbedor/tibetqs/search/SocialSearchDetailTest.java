/*
 * Robolectric tests for the list of a Weibo account's posts and for a post's comment screen. setUp
 * builds the account as a ListItem from JSON, starts SocialSearchDetailListActivity with it and
 * TYPE 0, and waits for the first page of 4 posts. One test pulls up for the next page. The other
 * logs in, opens post 1001 and posts a comment, checking both the comment list and the stub
 * server's stored count.
 */
package com.calbedor.tibetqs.search;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calbedor.stubserver.CommentRoutes;
import com.calbedor.tibetqs.AppRun;
import com.calbedor.tibetqs.AppTest;
import com.calbedor.tibetqs.AppTestRunner;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.search.activity.SocialSearchDetailListActivity;
import com.calbedor.tibetqs.search.activity.WeiboContentActivity;
import com.calbedor.tibetqs.search.fragment.BaseSearchDetailFragment;
import com.calbedor.tibetqs.search.fragment.WeiboContentFragment;
import com.calbedor.types.ListItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A Weibo account's posts (SocialSearchDetailListActivity started with its extras) and a post's comments. */
@RunWith(AppTestRunner.class)
public class SocialSearchDetailTest extends AppTest {
	private SocialSearchDetailListActivity detail;
	private BaseSearchDetailFragment posts;

	@Before
	public void setUp() throws Exception {
		ListItem account = new ListItem(new JSONObject("{\"_MetaDataId\":201,\"name\":\"西藏发布\",\"_DOCPUBURL\":\"http://www.portal.example/search/weibo/201.html\"}"));
		detail = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SocialSearchDetailListActivity.class)
				.putExtra(SocialSearchDetailListActivity.TYPE, 0).putExtra(SocialSearchDetailListActivity.EXTRA_ITEM, account));
		posts = (BaseSearchDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.content);
		// The first page holds 4 posts. Tests start from that count, so the pull-up test expects
		// exactly 2 more.
		AppRun.waitFor(() -> posts.getAdapter().getCount() == 4);
	}

	@Test
	public void pullingUpAppendsTheNextPage() throws Exception {
		AppRun.pullUp(posts.getScrollView());
		AppRun.waitFor(() -> posts.getAdapter().getCount() == 6);
		// Post 1001 stays first and 1006 ends the list, so the pull-up appended rather than
		// replaced.
		assertEquals("1001", posts.getAdapter().getItem(0).docid);
		assertEquals("1006", posts.getAdapter().getItem(5).docid);
	}

	@Test
	public void aPostOpensItsCommentsWhereACommentIsPostedAndListed() throws Exception {
		// Posting a comment needs a logged-in user; the count is read from the stub server before
		// posting so the test does not depend on seeded comments.
		AppRun.login(server, "dawa", "pw123");
		final int before = server.module(CommentRoutes.class).count("1001");
		ListView list = (ListView) detail.findViewById(R.id.list_view);
		// Row 0 is post 1001; clicking the built row view opens its WeiboContentActivity.
		posts.getAdapter().getView(0, null, list).performClick();
		WeiboContentActivity content = AppRun.next(detail);
		((EditText) content.findViewById(R.id.comment_edit)).setText("公园很漂亮");
		content.findViewById(R.id.btn_comment_send).performClick();
		WeiboContentFragment comments = (WeiboContentFragment) content.getSupportFragmentManager().findFragmentById(R.id.content);
		AppRun.waitFor(() -> comments.getAdapter().getCount() == before + 1);
		// The new comment is at index 0, so comments are listed newest first.
		assertEquals("公园很漂亮", comments.getAdapter().getItem(0).message);
		assertEquals(before + 1, server.module(CommentRoutes.class).count("1001"));
	}
}
