/*
 * Covers the 资讯 tab: its channel tabs when nothing is subscribed, the first list refreshing itself
 * on display and paging on pull-up, and the subscription panel, where a channel is added, dragged
 * to a new place and another deleted. The result is checked again after the main screen is opened
 * anew. openNewsTab is static and returns a fresh fragment, so the second test can reopen the
 * screen. tabTitles reads from the `tab` field, which must be replaced after reopening.
 */
package com.calbedor.tibetqs.fragment;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calbedor.readhistory.ReadHistoryManager;
import com.calbedor.tibetqs.AppRun;
import com.calbedor.tibetqs.AppTest;
import com.calbedor.tibetqs.AppTestRunner;
import com.calbedor.tibetqs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class InfoTabFragmentTest extends AppTest {
	private InfoTabFragment tab;

	@Before
	public void setUp() throws Exception {
		tab = openNewsTab();
	}

	/** The launcher, the splash, then the main screen, whose first tab is 资讯. */
	static InfoTabFragment openNewsTab() throws Exception {
		FragmentActivity main = AppRun.mainScreen();
		InfoTabFragment tab = (InfoTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		// A primary page exists only once the pager adapter has been filled.
		AppRun.waitFor(() -> tab.getAdapter().getmCurrentPrimaryItem() != null);
		return tab;
	}

	private List<String> tabTitles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tab.getAdapter().getCount(); i++) {
			titles.add(tab.getAdapter().getPageTitle(i).toString());
		}
		return titles;
	}

	/** With nothing subscribed yet the fixed channels are the tabs; the first list refreshes itself and pages on pull-up. */
	@Test
	public void showsSubscribedChannelsAndLoadsTheNextPageOnPullUp() throws Exception {
		assertEquals(Arrays.asList("头条", "本地", "读图"), tabTitles());
		InterestNewsListFragment list = (InterestNewsListFragment) tab.getAdapter().getmCurrentPrimaryItem();
		// The first page holds four stories.
		AppRun.waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("拉萨新建三座城市公园", list.getAdapter().getItem(0).MetaDataTitle);
		// never refreshed before, so it refreshed itself on display
		AppRun.waitFor(() -> ReadHistoryManager.getInstance(RuntimeEnvironment.getApplication())
				.getTime("http://www.portal.example/zixun/toutiao/index.json") > 0);
		// A recorded refresh time above zero for the list's feed shows it refreshed itself;
		// pulling up then adds a page, taking the list from 4 to 6 items.
		AppRun.pullUp(list.getListView());
		AppRun.waitFor(() -> list.getAdapter().getCount() == 6);
	}

	/** Subscribe 旅游, drag 读图 before 头条, delete 本地, close: the tabs follow and survive a restart. */
	@Test
	public void subscribingReorderingAndUnsubscribingAreStoredAndChangeTheTabs() throws Exception {
		// Opens the subscription panel as a popup.
		tab.getView().findViewById(R.id.tab_column_down).performClick();
		AppRun.idle(100);
		View panel = AppRun.popup();
		GridView subscribed = (GridView) panel.findViewById(R.id.tab_subscribe_scribed);
		// Adding 旅游 moves it into the subscribed grid; the idle lets that grid lay out again so
		// cell() can find it.
		cell((GridView) panel.findViewById(R.id.tab_subscribe_disscribed), "旅游").findViewById(R.id.btn_subscribe).performClick();
		AppRun.idle(100);
		View from = cell(subscribed, "读图"), to = cell(subscribed, "头条");
		long t = SystemClock.uptimeMillis();
		// Every event shares down time t, so they form one gesture; the offsets of 10 and 20
		// pixels aim inside each cell.
		subscribed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getX() + 10, from.getY() + 20, 0));
		AppRun.idle(1000); // long press
		// Moving after the long press drags 读图 onto 头条's place, and lifting there drops it.
		subscribed.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, to.getX() + 10, to.getY() + 20, 0));
		subscribed.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, to.getX() + 10, to.getY() + 20, 0));
		AppRun.idle(100);
		// Deletes 本地; done ends editing, and close applies the changes to the tabs.
		cell(subscribed, "本地").findViewById(R.id.scribe_delete).performClick();
		panel.findViewById(R.id.edit_subscribe_view_done).performClick();
		panel.findViewById(R.id.close_subscribe_view).performClick();
		AppRun.waitFor(() -> tabTitles().equals(Arrays.asList("读图", "头条", "旅游")));
		// Reopening rebuilds the tab from the stored subscriptions, so the order must survive.
		tab = openNewsTab();
		assertEquals(Arrays.asList("读图", "头条", "旅游"), tabTitles());
	}

	/**
	 * Only children that are laid out are searched; a missing title fails the test with its name.
	 */
	private static View cell(GridView grid, String title) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (title.equals(((TextView) grid.getChildAt(i).findViewById(R.id.btn_subscribe)).getText().toString())) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError("no " + title + " in the grid");
	}
}
