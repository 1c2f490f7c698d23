/*
 * Exercises ConvenienceSecondaryActivity for one category: ordering by distance, the two-level
 * filter, keyword search, switching sub-category, the call dialog, collecting from the detail
 * screen's popup, and the map opened from a second-page row. setUp builds the intent from the
 * server's channel data and waits for the first page before each test. adapter(), text() and
 * titles() unwrap the HeaderViewListAdapter around CommonConvenienceAdapter and read the `list`
 * field, which the search test points at the search screen's list.
 */
package com.calbedor.tibetqs.convenience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.calbedor.stubserver.CollectRoutes;
import com.calbedor.stubserver.Users;
import com.calbedor.tibetqs.AppRun;
import com.calbedor.tibetqs.AppTest;
import com.calbedor.tibetqs.AppTestRunner;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.collect.QsCollectListEntity;
import com.calbedor.tibetqs.convenience.adapter.CategoryRightAdapter;
import com.calbedor.tibetqs.convenience.adapter.CommonConvenienceAdapter;
import com.calbedor.tibetqs.search.activity.SearchListActivity;
import com.calbedor.types.Channel;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** A 便民 category's list (酒店: 8 hotels, 5 a page) with the device at 29.65N 91.10E. */
@RunWith(AppTestRunner.class)
public class ConvenienceListTest extends AppTest {
	private ConvenienceSecondaryActivity screen;
	/**
	 * Reassigned by the search test, so the helpers read whichever list is current.
	 */
	private PullToRefreshListView list;

	@Before
	public void setUp() throws Exception {
		// Set before the screen starts, so distances are measured from this point.
		AppRun.placeDevice(29.65, 91.10);
		Context app = RuntimeEnvironment.getApplication();
		// the list screen as the grid's 酒店 cell opens it
		ArrayList<Channel> channels = new ArrayList<Channel>();
		JSONArray served = server.data().getJSONObject("convenience").getJSONArray("channels");
		for (int i = 0; i < served.length(); i++) {
			// Only channels with isShow equal to 1 go into the channels extra.
			if (served.getJSONObject(i).getInt("isShow") == 1) {
				channels.add(new Channel(served.getJSONObject(i)));
			}
		}
		screen = AppRun.start(new Intent(app, ConvenienceSecondaryActivity.class).putExtra("title", "酒店")
				.putExtra("url", "hotel").putExtra("dbitems", "").putExtra("channels", channels)
				.putExtra("backimgurl", channels.get(0).getPic()));
		list = (PullToRefreshListView) screen.findViewById(R.id.list_view);
		// Waiting for !isRefreshing as well as the count means no load is still running when a
		// test begins.
		AppRun.waitFor(() -> adapter().getCount() == 5 && !list.isRefreshing());
	}

	private CommonConvenienceAdapter adapter() {
		return (CommonConvenienceAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private String text(int row, int id) {
		// A null convertView inflates a new row, so the text is what the adapter binds now, not
		// what a recycled view held.
		return ((TextView) adapter().getView(row, null, list.getRefreshableView()).findViewById(id)).getText().toString();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter().getCount(); i++) {
			titles.add(adapter().getItem(i).getTitle());
		}
		return titles;
	}

	@Test
	public void nearestFirstWithDistances() throws Exception {
		screen.findViewById(R.id.rb_intel_order).performClick();
		AppRun.popup().findViewById(R.id.order_nearby).performClick();
		// Choosing an order reloads the list; the wait lasts until the nearest hotel comes first
		// and the reload has ended.
		AppRun.waitFor(() -> adapter().getItem(0).getTitle().equals("雪域宾馆") && !list.isRefreshing());
		assertEquals("[雪域宾馆, 布达拉客栈, 拉萨河酒店, 日光酒店, 八廓街旅舍]", titles().toString());
		// The two checks cover both units the rows show: metres for the nearest hotel, kilometres
		// for the third.
		assertEquals("147米", text(0, R.id.spot_distance));
		assertEquals("2公里", text(2, R.id.spot_distance));
		// The order button takes the name of the chosen order.
		assertEquals("离我最近", ((TextView) screen.findViewById(R.id.rb_intel_order)).getText().toString());
	}

	@Test
	public void aFilterChoiceNarrowsTheList() throws Exception {
		screen.findViewById(R.id.rb_filter).performClick();
		ListView left = (ListView) AppRun.popup().findViewById(R.id.list_left);
		ListView right = (ListView) AppRun.popup().findViewById(R.id.list_right);
		// The left list is filled asynchronously and holds two filter categories.
		AppRun.waitFor(() -> left.getAdapter().getCount() == 2);
		left.performItemClick(null, 1, 1);
		// a category picked, none of its values yet: no search condition
		assertEquals("", ((CategoryRightAdapter) right.getAdapter()).getCurrentSearchCondition());
		// The fourth value of that category narrows the list to two hotels, and its label replaces
		// the filter button's text.
		right.performItemClick(null, 3, 3);
		AppRun.waitFor(() -> adapter().getCount() == 2 && !list.isRefreshing());
		assertEquals("[拉萨河酒店, 纳金大酒店]", titles().toString());
		assertEquals("五星级", ((TextView) screen.findViewById(R.id.rb_filter)).getText().toString());
	}

	@Test
	public void aKeywordSearchFindsAnItem() throws Exception {
		screen.findViewById(R.id.topbar_right_icon).performClick();
		SearchListActivity search = AppRun.next(screen);
		EditText keyword = (EditText) search.findViewById(R.id.search_edit);
		keyword.setText("八廓");
		// Sends the keyboard's search action, which submits the keyword.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.waitFor(() -> search.findViewById(R.id.list_view) != null);
		// Points the helpers at the search screen's list.
		list = (PullToRefreshListView) search.findViewById(R.id.list_view);
		AppRun.waitFor(() -> adapter().getCount() > 0 && !list.isRefreshing());
		assertEquals("[八廓街旅舍]", titles().toString());
	}

	@Test
	public void switchingToASubCategoryListsItsItems() throws Exception {
		screen.findViewById(R.id.rb_category).performClick();
		((GridView) AppRun.popup().findViewById(R.id.type_grid)).performItemClick(null, 3, 3);
		// Sub-category 3 is 停车场, which has two items.
		AppRun.waitFor(() -> adapter().getCount() == 2 && !list.isRefreshing());
		assertEquals("[北京中路停车场, 金珠西路停车场]", titles().toString());
		// the title stays with the new category when the list is shown again
		adapter().getView(0, null, list.getRefreshableView()).performClick();
		// Opening a row's detail and finishing it, followed by the pause and resume below, makes
		// the screen be shown again. Its title must stay 停车场 and not go back to the intent's 酒店.
		AppRun.next(screen).finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
		// Runs the tasks the resume posted before the title is read.
		AppRun.idle(0);
		assertEquals("停车场", screen.getTopBar().getTitleText());
	}

	@Test
	public void thePhoneButtonOffersEachNumberOfARow() throws Exception {
		// 雪域宾馆 (row 1) has two numbers
		adapter().getView(1, null, list.getRefreshableView()).findViewById(R.id.btn_spot_call).performClick();
		// The dialog lists one child per number of the row.
		LinearLayout numbers = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone_list);
		assertEquals(2, numbers.getChildCount());
		numbers.getChildAt(1).performClick();
		// Tapping the second number starts an ACTION_CALL intent for exactly that number.
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0891-6000003", call.getDataString());
	}

	@Test
	public void aRowOpensTheDetailWhoseMorePopupCollectsItWithItsPrice() throws Exception {
		// Collecting needs a signed-in user, and the server records it under that user's uid.
		Users.User user = AppRun.login(server, "dawa", "pw123");
		// With the default order, row 0 is 日光酒店.
		adapter().getView(0, null, list.getRefreshableView()).performClick();
		ConvenienceDetailActivity detail = AppRun.next(screen);
		assertEquals("日光酒店", detail.getTopBar().getTitleText());
		detail.findViewById(R.id.topbar_right_icon).performClick();
		TextView collect = (TextView) AppRun.popup().findViewById(R.id.pop_collect);
		collect.performClick();
		AppRun.waitFor(() -> collect.getText().toString().equals("已收藏"));
		// The record is keyed by uid, the category name 酒店 and item id 101.
		assertTrue(server.module(CollectRoutes.class).isCollected(user.uid, "酒店", "101"));
		// the collection list as the app reads it back
		String url = "https://api.tibetqs.example/api.php?mod=xzksCommentCollectfllist&category=%E9%85%92%E5%BA%97&authorid="
				+ user.uid + "&token=" + user.token;
		// The \A delimiter makes Scanner return the whole response as one token.
		String json = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		// The price 380 saved with the collect comes back through getTikect.
		assertEquals("380", new Gson().fromJson(json, QsCollectListEntity.class).getConvenienceDatas().get(0).getTikect());
	}

	@Test
	public void theMapFocusesTheTappedRowsItemFromTheSecondPage() throws Exception {
		AppRun.pullUp(list);
		// Pulling up adds the second page, taking the list from 5 to all 8 hotels.
		AppRun.waitFor(() -> adapter().getCount() == 8 && !list.isRefreshing());
		// Row 6 belongs to the second page, which holds rows 5 to 7.
		adapter().getView(6, null, list.getRefreshableView()).findViewById(R.id.btn_spot_map).performClick();
		ConvenienceMapActivity map = AppRun.next(screen);
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// The focused marker is found by its icon resource; if several matched, the loop would
		// keep the last one.
		int focused = map.getResources().getIdentifier("icon_focus_mark1", "drawable", map.getPackageName());
		Marker marker = null;
		for (Overlay overlay : baiduMap.getOverlays()) {
			if (((Marker) overlay).getIcon().getResourceId() == focused) {
				marker = (Marker) overlay;
			}
		}
		assertEquals(30.09, marker.getPosition().latitude, 1e-6);
		// The marker sits at the tapped item's latitude, and the map is centred on its longitude.
		assertEquals(90.55, baiduMap.getMapCenter().longitude, 1e-6);
		ViewPager cards = (ViewPager) map.findViewById(R.id.pager);
		assertEquals(1, cards.getCurrentItem());
		// Only pages the pager has created are its children, so the card is found by name among
		// them.
		for (int i = 0; i < cards.getChildCount(); i++) {
			if (((TextView) cards.getChildAt(i).findViewById(R.id.name)).getText().toString().equals("羊八井温泉宾馆")) {
				cards.getChildAt(i).findViewById(R.id.getto).performClick();
			}
		}
		Activity navigator = AppRun.next(map);
		// Each end label shows longitude first, then latitude. For the device at 29.65N 91.10E,
		// the start label ends with （91.1,29.65）.
		assertEquals("当雄县羊八井镇（90.55,30.09）", ((TextView) navigator.findViewById(R.id.navi_end)).getText().toString());
		assertTrue(((TextView) navigator.findViewById(R.id.navi_start)).getText().toString().endsWith("（91.1,29.65）"));
	}
}
