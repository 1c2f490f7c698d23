package com.calbedor.tibetqs.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.fragment.WebViewFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calbedor.stubserver.CommentRoutes;
import com.calbedor.stubserver.StubServer;
import com.calbedor.tibetqs.AppRun;
import com.calbedor.tibetqs.AppTestRunner;
import com.calbedor.tibetqs.R;
import com.calbedor.types.InterestNewsListEntity;
import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class NewsDetailActivityTest {
	private static final String DOC_URL = "http://www.portal.example/zixun/content.jsp?docid=yh1001";
	private StubServer server;
	private NewsDetailActivity detail;

	@Before
	public void setUp() throws Exception {
		server = AppRun.startServer();
		UserInfo.logout(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** Opens the article as a list row does, and waits for the comment count the server has. */
	private void openArticle(String count) throws Exception {
		InterestNewsListEntity.InterestNews item = new InterestNewsListEntity.InterestNews();
		item.docid = "yh1001";
		item.docURL = DOC_URL;
		item.MetaDataTitle = "雪域茶馆甜茶套餐八折";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
				.putExtra("title", "要闻").putExtra("listitem", item);
		detail = AppRun.start(intent);
		final TextView replies = (TextView) detail.findViewById(R.id.num_replies);
		AppRun.waitFor(() -> replies.getText().toString().equals(count));
	}

	@Test
	public void showsTheArticleAndItsCommentCountWithTheBarOnlyOnTheArticle() throws Exception {
		openArticle("2");
		WebView web = ((WebViewFragment) detail.getSupportFragmentManager().findFragmentById(R.id.content)).getWebView();
		assertEquals(DOC_URL + "&agent=app", shadowOf(web).getLastLoadedUrl());
		View bar = detail.findViewById(R.id.bottom_bar_comment);
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.portal.example/other.html", null);
		AppRun.idle(0);
		assertEquals(View.GONE, bar.getVisibility());
		shadowOf(web).getWebViewClient().onPageStarted(web, DOC_URL + "&agent=app", null);
		AppRun.idle(0);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void aCommentIsStoredCountedAndListed() throws Exception {
		AppRun.login(server, "dawa", "pw123");
		openArticle("2");
		detail.findViewById(R.id.txt_write_comment).performClick();
		((EditText) detail.findViewById(R.id.comment_edit)).setText("甜茶不错");
		detail.findViewById(R.id.btn_comment_send).performClick();
		final TextView replies = (TextView) detail.findViewById(R.id.num_replies);
		AppRun.waitFor(() -> replies.getText().toString().equals("3"));
		assertEquals(3, server.module(CommentRoutes.class).count("yh1001"));
		detail.findViewById(R.id.num_replies).performClick();
		CommentListActivity list = AppRun.next(detail);
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
		AppRun.waitFor(() -> rows.getAdapter().getCount() == 3 + 2);
		View first = rows.getAdapter().getView(1, null, rows);
		assertEquals("dawa", ((TextView) first.findViewById(R.id.txt_comment_username)).getText().toString());
		assertEquals("甜茶不错", ((TextView) first.findViewById(R.id.txt_comment_content)).getText().toString());
	}

	@Test
	public void postingLoggedOutOpensLogin() throws Exception {
		openArticle("2");
		detail.findViewById(R.id.txt_write_comment).performClick();
		((EditText) detail.findViewById(R.id.comment_edit)).setText("好");
		detail.findViewById(R.id.btn_comment_send).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, server.module(CommentRoutes.class).count("yh1001"));
	}
}
