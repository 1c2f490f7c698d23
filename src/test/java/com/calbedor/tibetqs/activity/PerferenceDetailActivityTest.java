/*
 * Drives the offers tab end to end against the `server` inherited from AppTest. It checks the list
 * rows and their comment counts, opening a row into PerferenceDetailActivity, collecting an offer
 * and reading that state back from the server's CollectRoutes module, and the map screen's marker
 * with its hand-off to navigation. The private open() builds the intent for the first offer of the
 * feed, so the collect and map tests start on the detail screen directly. Tests that change server
 * answers with server.mod do so before opening any screen, so the override is in place before the
 * request it targets is made.
 */
package com.calbedor.tibetqs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.calbedor.fragment.WebViewFragment;
import com.calbedor.stubserver.CollectRoutes;
import com.calbedor.stubserver.Response;
import com.calbedor.stubserver.Users;
import com.calbedor.tibetqs.AppRun;
import com.calbedor.tibetqs.AppTest;
import com.calbedor.tibetqs.AppTestRunner;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.adapter.PreferenceAdapter;
import com.calbedor.tibetqs.fragment.InterestNewsListFragment;
import com.calbedor.tibetqs.navi.BNavigatorActivity;
import com.calbedor.tibetqs.navi.PreferenceMapActivty;
import com.calbedor.types.InterestNewsListEntity;
import com.google.gson.Gson;

import net.endlessstudio.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The 优惠 tab (issue 9): the offers list, an offer's collect, and its map with navigation. */
@RunWith(AppTestRunner.class)
public class PerferenceDetailActivityTest extends AppTest {
	/** Offer yh1001, the first of the 优惠 feed, opened as its list row opens it. */
	private static PerferenceDetailActivity open() throws Exception {
		// The feed JSON is parsed by Gson into InterestNewsListEntity, and get(0) is the offer the
		// collect assertions call yh1001.
		String feed = Util.getString(RuntimeEnvironment.getApplication(), "http://www.portal.example/youhui/index.json", "utf-8");
		InterestNewsListEntity.InterestNews item = new Gson().fromJson(feed, InterestNewsListEntity.class).getDatas().get(0);
		// Each call starts a new activity, so calling open() twice in one test gives two separate
		// detail screens; the collect test uses this to check the state on reopening.
		return AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PerferenceDetailActivity.class)
				.putExtra("title", "优惠生活").putExtra(PerferenceDetailActivity.EXTRA_URL, item.docURL).putExtra("listitem", item));
	}

	@Test
	public void theOffersTabListsTheServedOffersWithTheirCommentCounts() throws Exception {
		QsMainActivity main = AppRun.mainScreen("优惠");
		final InterestNewsListFragment offers = (InterestNewsListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		// Waits for the served offers to sit in a PreferenceAdapter before any row is read; the
		// count of 3 is the size of the feed.
		AppRun.waitFor(() -> offers.getAdapter() instanceof PreferenceAdapter && offers.getAdapter().getCount() == 3);
		final ListView list = (ListView) offers.getListView().getRefreshableView();
		// Lets the ListView lay out its children so that getChildAt returns real rows.
		AppRun.idle(100);
		// Header views come before the data rows, so offer i is child first + i; with one header,
		// the first offer is child 1.
		final int first = list.getHeaderViewsCount();
		String[] titles = {"雪域茶馆甜茶套餐八折", "唐卡艺术馆门票买一送一", "网上预订青稞酒满百减二十"};
		String[] counts = {"2", "1", "0"};
		for (int i = 0; i < 3; i++) {
			final View row = list.getChildAt(first + i);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.text_item)).getText().toString());
			final String count = counts[i];
			// Counts arrive after the rows are shown, so this waits instead of asserting at once.
			// `count` is copied into a final local because the lambda cannot capture the loop
			// variable i. The expected counts in feed order are 2, 1 and 0.
			AppRun.waitFor(() -> ((TextView) row.findViewById(R.id.comments_item)).getText().toString().equals(count));
		}
		assertEquals("雪域茶馆", ((TextView) list.getChildAt(first).findViewById(R.id.exclusive_item)).getText().toString());
		// Opening the second row must load that offer's own page, which the shadow's last loaded
		// URL shows.
		list.getChildAt(first + 1).performClick();
		PerferenceDetailActivity detail = AppRun.next(main);
		WebView web = ((WebViewFragment) detail.getSupportFragmentManager().findFragmentById(R.id.content)).getWebView();
		assertEquals("http://www.portal.example/youhui/201506/t20150610_1002.html", shadowOf(web).getLastLoadedUrl());
		// a new offer comes first and the count service is busy: the first row, pulled down afresh, shows no other offer's count
		JSONObject feed = server.data().getJSONObject("feeds").getJSONObject("www.portal.example/youhui/");
		// The third item is copied by a round trip through toString, so giving the copy docid
		// yh1004 leaves the original item unchanged.
		JSONArray items = new JSONArray().put(new JSONObject(feed.getJSONArray("items").getJSONObject(2).toString()).put("docid", "yh1004"));
		// The three original items follow the copy, which gives four items with the new one first.
		for (int i = 0; i < 3; i++) {
			items.put(feed.getJSONArray("items").get(i));
		}
		feed.put("items", items);
		// With every count request failing, the new first row gets no count of its own. Before the
		// refresh, the first row showed 2, and the copied item's own count is 0.
		server.mod("xzksCommentnum", request -> Response.text(503, "busy"));
		AppRun.pullDown(offers.getListView());
		// Idling inside the poll runs the refresh frames between checks.
		AppRun.waitFor(() -> {
			AppRun.idle(16);
			return offers.getAdapter().getCount() == 4;
		});
		// Gives any late count update time to land before the row is read.
		AppRun.idle(1000);
		// Subtracting the first visible position turns the adapter position into a child index in
		// case the refresh left the list scrolled.
		View row = list.getChildAt(first - list.getFirstVisiblePosition());
		assertEquals("0", ((TextView) row.findViewById(R.id.comments_item)).getText().toString());
	}

	@Test
	public void aCollectedOfferIsStoredAndShownCollectedOnReopening() throws Exception {
		// Collecting needs a signed-in user, and the server records it under that user's uid.
		Users.User user = AppRun.login(server, "pema", "pw123");
		final TextView label = (TextView) open().findViewById(R.id.preference_collect_text);
		label.performClick();
		AppRun.waitFor(() -> label.getText().toString().equals("已收藏"));
		// The server keeps the record under uid, channel name 优惠 and docid.
		assertTrue(server.module(CollectRoutes.class).isCollected(user.uid, "优惠", "yh1001"));
		// The second screen starts with nothing but the server's stored state, so its label must
		// read it back.
		final TextView again = (TextView) open().findViewById(R.id.preference_collect_text);
		AppRun.waitFor(() -> again.getText().toString().equals("已收藏"));
		again.performClick();
		// A second click removes the collect, and the server record must be gone as well.
		AppRun.waitFor(() -> again.getText().toString().equals("收藏"));
		assertFalse(server.module(CollectRoutes.class).isCollected(user.uid, "优惠", "yh1001"));
	}

	@Test
	public void aFailedCollectStateRequestLeavesCollectToCollect() throws Exception {
		Users.User user = AppRun.login(server, "pema", "pw123");
		// A one-element array, because the lambda cannot assign a captured local.
		final long[] failedAt = {0};
		server.mod("xzksShoucstatus", request -> {
			failedAt[0] = System.currentTimeMillis();
			return Response.text(503, "busy");
		});
		final TextView label = (TextView) open().findViewById(R.id.preference_collect_text);
		// the answer reaches the screen within moments of the server's refusal
		AppRun.waitFor(() -> failedAt[0] > 0 && System.currentTimeMillis() - failedAt[0] > 500);
		// After that failure, the label must still start as 收藏 and collect on the first click.
		label.performClick();
		AppRun.waitFor(() -> label.getText().toString().equals("已收藏"));
		assertTrue(server.module(CollectRoutes.class).isCollected(user.uid, "优惠", "yh1001"));
	}

	@Test
	public void theMapMarksTheOfferAndNavigatesThere() throws Exception {
		// The device position is set before the map screen opens.
		AppRun.placeDevice(29.65, 91.10);
		PerferenceDetailActivity detail = open();
		detail.findViewById(R.id.linear_map_preference).performClick();
		PreferenceMapActivty map = AppRun.next(detail);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// The first overlay is taken to be the offer's marker.
		Marker marker = (Marker) baidu.getOverlays().get(0);
		// The 1e-9 tolerance means the marker sits exactly on the offer's coordinates, with no
		// rounding or offset.
		assertEquals(29.6536, marker.getPosition().latitude, 1e-9);
		assertEquals(91.1320, marker.getPosition().longitude, 1e-9);
		assertEquals("拉萨市城关区北京中路12号", ((TextView) map.findViewById(R.id.address)).getText().toString());
		map.findViewById(R.id.getto).performClick();
		BNavigatorActivity navigator = AppRun.next(map);
		// Only the longitude is checked; it appears as 91.132.
		assertTrue(((TextView) navigator.findViewById(R.id.navi_end)).getText().toString().contains("91.132"));
	}
}
