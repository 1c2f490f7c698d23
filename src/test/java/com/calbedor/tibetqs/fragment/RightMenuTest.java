/*
 * Robolectric tests for the main screen's right menu, entered as a logged-in user. setUp logs in,
 * opens the main screen, taps the top bar's right button and runs frames so the menu's views exist
 * before any test looks them up. The collection test stores events through the app's own collect
 * call and waits on its label. It then opens 我的收藏 and reads rows from the adapter behind the
 * pull-to-refresh list. The push test flips the switch and reads the push state that
 * JPushInterface keeps.
 */
package com.calbedor.tibetqs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.calbedor.mobile.R;
import com.calbedor.tibetqs.AppRun;
import com.calbedor.tibetqs.AppTest;
import com.calbedor.tibetqs.AppTestRunner;
import com.calbedor.tibetqs.activity.QsMainActivity;
import com.calbedor.tibetqs.adapter.ActiveAdapter;
import com.calbedor.tibetqs.collect.CollectFragment;
import com.calbedor.tibetqs.collect.QSCollectActicity;
import com.calbedor.tibetqs.utils.CollectOrCancelUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Issue 14: the main screen's right menu (settings): 我的收藏, the push switch. */
@RunWith(AppTestRunner.class)
public class RightMenuTest extends AppTest {
	private QsMainActivity main;

	@Before
	public void setUp() throws Exception {
		AppRun.login(server, "zhaxi", "pw1");
		main = AppRun.mainScreen();
		main.getTopBar().getRightButton().performClick();
		// Runs 1000 worth of frames on the main screen so the opened menu is laid out before
		// btn_collect or push_switch is looked up.
		AppRun.frames(main, 1000);
	}

	/** Collected events are listed under 活动, newest first, ten a page; a pull-up loads the next page. */
	@Test
	public void collectedItemsAppearUnderTheirCategoryAndPageOnPullUp() throws Exception {
		// Eleven collects fill one page of ten and leave exactly one row for the second page.
		for (int i = 1; i <= 11; i++) {
			collect(i, "活动" + i);
		}
		final CollectFragment list = activeCollections();
		assertEquals(10, rows(list).getCount());
		// tid 11 was collected last, so newest-first puts it at row 0.
		assertEquals("活动11", rows(list).getItem(0).getTitle());
		AppRun.pullUp(list.getListView());
		AppRun.waitFor(() -> rows(list).getCount() == 11);
		// After the pull-up the list holds 11 rows, and row 10 is the first event collected.
		assertEquals("活动1", rows(list).getItem(10).getTitle());
	}

	/** An event collected through the app's own collect call. */
	private void collect(int tid, String name) throws Exception {
		final TextView label = new TextView(main);
		// The name is put into the JSON unescaped, so it must not contain a double quote.
		CollectOrCancelUtils.Collect(main, "活动", "{\"name\":\"" + name + "\",\"tid\":\"" + tid + "\",\"starttimefrom\":\"2015-08-14\",\"applynumber\":\"3\"}",
				String.valueOf(tid), false, label);
		// Collect reports completion by setting the label's text, so waiting for 已收藏 orders the
		// collects one after another.
		AppRun.waitFor(() -> "已收藏".equals(label.getText().toString()));
	}

	private static ActiveAdapter rows(CollectFragment list) {
		ListView view = (ListView) list.getListView().getRefreshableView();
		// The ListView wraps its adapter in a HeaderViewListAdapter because it has header views,
		// so the ActiveAdapter is reached through getWrappedAdapter.
		return (ActiveAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
	}

	/** 我的收藏 from the right menu, showing the 活动 category. */
	private CollectFragment activeCollections() throws Exception {
		main.findViewById(R.id.btn_collect).performClick();
		QSCollectActicity screen = AppRun.next(main);
		final CollectFragment list = (CollectFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content);
		// The 活动 category is picked only after the first load's loading view is hidden; hasContent
		// then shows that the category's rows have arrived.
		AppRun.waitFor(() -> !list.getView().findViewById(R.id.loading_view).isShown());
		screen.findViewById(R.id.check_active).performClick();
		AppRun.waitFor(() -> list.hasContent());
		return list;
	}

	@Test
	public void pushSwitchOffStopsPush() throws Exception {
		CompoundButton push = (CompoundButton) main.findViewById(R.id.push_switch);
		// The switch starts checked, meaning push is on. Each click toggles it, so the second
		// click resumes push.
		assertTrue(push.isChecked());
		push.performClick();
		assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
		push.performClick();
		assertFalse(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
	}
}
