/*
 * Checks the message center against the stub server for a logged-in user whose first tab holds
 * three notices. Opening a notice marks it read, a long press deletes one, and the clear button
 * empties the tab; each result is confirmed against what the server keeps. setUp waits until the
 * current page exists, holds three rows and has hidden its loading view. page asks the tab adapter
 * for the current page on every call, because that page may not exist yet when setUp begins.
 */
package com.calbedor.tibetqs.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calbedor.tibetqs.AppRun;
import com.calbedor.tibetqs.AppTest;
import com.calbedor.tibetqs.AppTestRunner;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.fragment.MessageCenterFragment;
import com.calbedor.tibetqs.fragment.MessagecenterTabFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 14: 消息中心. */
@RunWith(AppTestRunner.class)
public class MessageCenterTest extends AppTest {
	private MessageCenterActivity screen;
	private MessagecenterTabFragment tabs;

	/** 消息中心 with its first tab (系统消息) showing this user's three notices. */
	@Before
	public void setUp() throws Exception {
		AppRun.login(server, "zhaxi", "pw1");
		screen = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class));
		tabs = (MessagecenterTabFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content);
		AppRun.waitFor(() -> page() != null && page().getAdapter().getCount() == 3 && !page().isLoadingViewShow());
	}

	@Test
	public void noticeIsMarkedReadThenDeletedOnTheServer() throws Exception {
		final MessageCenterFragment system = page();
		AppRun.waitFor(() -> row(system, 0) != null);
		row(system, 0).performClick();
		// After the click, the first notice's status becomes "1", the read state that its hidden
		// marker shows below.
		AppRun.waitFor(() -> "1".equals(system.getAdapter().getItem(0).getStatus()));

		row(system, 1).performLongClick();
		// The dialog's button id comes from another module's R class, not this app's.
		ShadowDialog.getLatestDialog().findViewById(com.calbedor.mobile.R.id.btn_dialog_ok).performClick();
		AppRun.waitFor(() -> system.getAdapter().getCount() == 2);
		// Loading and then refreshing reloads the page from the server, so the counts checked once
		// the loading view hides are what the server kept.
		system.showLoading();
		system.showRefreshing();
		AppRun.waitFor(() -> !system.isLoadingViewShow());
		assertEquals(2, system.getAdapter().getCount());
		// Row 0, the notice that was opened, hides its readorno marker; row 1, never opened, still
		// shows it.
		assertEquals(View.GONE, row(system, 0).findViewById(R.id.readorno).getVisibility());
		assertEquals(View.VISIBLE, row(system, 1).findViewById(R.id.readorno).getVisibility());
	}

	@Test
	public void clearEmptiesTheFirstTabOnTheServer() throws Exception {
		screen.findViewById(R.id.btn_clear_all).performClick();
		AppRun.waitFor(() -> "清空成功".equals(ShadowToast.getTextOfLatestToast()) && !page().isLoadingViewShow());
		assertEquals(0, page().getAdapter().getCount());
	}

	private MessageCenterFragment page() {
		return (MessageCenterFragment) tabs.getAdapter().getmCurrentPrimaryItem();
	}

	/** The notice row at that position, once the list has laid it out. */
	private static View row(MessageCenterFragment page, int position) {
		// The inner list has the id android.R.id.list. Rows are its child views, which exist only
		// for laid-out positions, so null means the row is not shown yet.
		ListView list = (ListView) page.getView().findViewById(R.id.list_view).findViewById(android.R.id.list);
		// Child indexes count header views first; for example, with one header, position 0 is
		// child 1.
		int first = list.getHeaderViewsCount();
		return list.getChildCount() > first + position ? list.getChildAt(first + position) : null;
	}
}
