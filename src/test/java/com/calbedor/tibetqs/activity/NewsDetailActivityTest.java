/*
 * Tests news detail pages and their comments against the stub server: opening story 1002 from the
 * 头条 list and from a tibetqs link, showing the comment bar only on the article page, sending
 * comments from the detail and from the comment list, and refusing to post when logged out.
 * openStory builds the extras that a list row passes from the served feed, then waits for the
 * served count, so later checks start from it. CommentRoutes gives the stored comment count on the
 * server.
 */
package com.calbedor.tibetqs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.fragment.TabFragment;
import com.calbedor.fragment.WebViewFragment;
import com.calbedor.stubserver.CommentRoutes;
import com.calbedor.tibetqs.AppRun;
import com.calbedor.tibetqs.AppTest;
import com.calbedor.tibetqs.AppTestRunner;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.fragment.InterestNewsListFragment;
import com.calbedor.types.InterestNewsListEntity;
import com.calbedor.userinfo.LoginActivity;
import com.calbedor.util.WebviewActvitity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.endlessstudio.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** News detail and comments (issue 6). Story 1002, the second of 头条, has two comments on the server. */
@RunWith(AppTestRunner.class)
public class NewsDetailActivityTest extends AppTest {
	private static final String DOC_URL = "http://www.portal.example/zixun/toutiao/201501/t20150105_1002.html";

	private static WebView webView(NewsDetailActivity detail) {
		return ((WebViewFragment) detail.getSupportFragmentManager().findFragmentById(R.id.content)).getWebView();
	}

	private static void waitForCount(Activity detail, String count) throws Exception {
		final TextView replies = (TextView) detail.findViewById(R.id.num_replies);
		AppRun.waitFor(() -> replies.getText().toString().equals(count));
	}

	/** Story 1002 opened as its 头条 row opens it. */
	private static NewsDetailActivity openStory() throws Exception {
		// The feed comes from the server, and item 1 of its data is story 1002, the second row of
		// the list.
		String feed = Util.getString(RuntimeEnvironment.getApplication(), "http://www.portal.example/zixun/toutiao/index.json", "utf-8");
		InterestNewsListEntity.InterestNews story = new Gson().fromJson(feed, InterestNewsListEntity.class).getDatas().get(1);
		NewsDetailActivity detail = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
				.putExtra("title", "头条").putExtra("listitem", story).putExtra(NewsDetailActivity.EXTRA_URL, story.docURL));
		// Waiting for "2" means the count request has completed before a test sends anything.
		waitForCount(detail, "2");
		return detail;
	}

	@Test
	public void aNewsRowOpensItsPageWithTheServedCommentCount() throws Exception {
		QsMainActivity main = AppRun.mainScreen();
		TabFragment tab = (TabFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		// The page in view may not be the news list yet, and its rows arrive later, so both are
		// awaited.
		AppRun.waitFor(() -> tab.getAdapter().getmCurrentPrimaryItem() instanceof InterestNewsListFragment
				&& ((InterestNewsListFragment) tab.getAdapter().getmCurrentPrimaryItem()).getAdapter().getCount() > 0);
		ListView list = (ListView) ((InterestNewsListFragment) tab.getAdapter().getmCurrentPrimaryItem()).getListView().getRefreshableView();
		AppRun.idle(100);
		// Adapter positions include header views, so the second story is at the header count plus
		// 1.
		int second = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getChildAt(second), second, list.getAdapter().getItemId(second));
		NewsDetailActivity detail = AppRun.next(main);
		// The story's URL has no query, so ?agent=app is added; the link test's URL already has
		// one and gets &agent=app.
		assertEquals(DOC_URL + "?agent=app", shadowOf(webView(detail)).getLastLoadedUrl());
		waitForCount(detail, "2");
		// the page it loads is the story's
		String page = Util.getString(detail, shadowOf(webView(detail)).getLastLoadedUrl(), "utf-8");
		assertTrue(page.contains("<h2>青藏铁路迎来客运高峰</h2>"));
	}

	@Test
	public void theCommentBarShowsOnlyOnTheArticlePage() throws Exception {
		String url = "http://www.portal.example/zixun/content.jsp?docid=1002";
		Activity splash = AppRun.open(new Intent(Intent.ACTION_VIEW, Uri.parse("tibetqs://type=1&docid=1002&docURL=" + url)));
		NewsDetailActivity detail = AppRun.next(splash);
		WebView web = webView(detail);
		assertEquals(url + "&agent=app", shadowOf(web).getLastLoadedUrl());
		View bar = detail.findViewById(R.id.bottom_bar_comment);
		// onPageStarted is called directly, as the web view would call it; idle(0) runs any
		// main-thread work the callback queued before visibility is checked.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.portal.example/other.html", null);
		AppRun.idle(0);
		assertEquals(View.GONE, bar.getVisibility());
		shadowOf(web).getWebViewClient().onPageStarted(web, url + "&agent=app", null);
		AppRun.idle(0);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// a link to another site opens on the plain web screen, not in the story's view with its weblistener
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.outside.example/a.html");
		assertEquals(WebviewActvitity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCommentIsStoredCountedAndListed() throws Exception {
		AppRun.login(server, "dawa", "pw123");
		NewsDetailActivity detail = openStory();
		detail.findViewById(R.id.txt_write_comment).performClick();
		((EditText) detail.findViewById(R.id.comment_edit)).setText("公园真好");
		detail.findViewById(R.id.btn_comment_send).performClick();
		waitForCount(detail, "3");
		// The server now holds three comments for 1002: the two it served and this one.
		assertEquals(3, server.module(CommentRoutes.class).count("1002"));
		detail.findViewById(R.id.num_replies).performClick();
		CommentListActivity list = AppRun.next(detail);
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
		// The adapter count includes headers and footers, so three comments means the header count
		// + 3 + the footer count.
		AppRun.waitFor(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 3 + rows.getFooterViewsCount());
		// The first position after the headers is the newest comment, the one just sent, built
		// through getView without layout.
		View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("dawa", ((TextView) first.findViewById(R.id.txt_comment_username)).getText().toString());
		assertEquals("公园真好", ((TextView) first.findViewById(R.id.txt_comment_content)).getText().toString());
		// a moment later, a comment sent from the list is stored and the list reloads to show it
		AppRun.idle(1000);
		((EditText) list.findViewById(R.id.comment_edit)).setText("期待开放");
		list.findViewById(R.id.btn_comment_send).performClick();
		// The wait ends when a fourth comment row appears after the list reloads.
		AppRun.waitFor(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 4 + rows.getFooterViewsCount());
		View newest = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("期待开放", ((TextView) newest.findViewById(R.id.txt_comment_content)).getText().toString());
	}

	@Test
	public void postingLoggedOutOpensLogin() throws Exception {
		NewsDetailActivity detail = openStory();
		detail.findViewById(R.id.txt_write_comment).performClick();
		((EditText) detail.findViewById(R.id.comment_edit)).setText("好");
		detail.findViewById(R.id.btn_comment_send).performClick();
		// Logged out, sending starts LoginActivity instead of posting, and the server's count
		// stays at 2.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, server.module(CommentRoutes.class).count("1002"));
	}
}
