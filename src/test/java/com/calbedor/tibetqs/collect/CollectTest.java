package com.calbedor.tibetqs.collect;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.mobile.R;
import com.calbedor.stubserver.StubServer;
import com.calbedor.tibetqs.AppRun;
import com.calbedor.tibetqs.AppTestRunner;
import com.calbedor.tibetqs.adapter.ActiveAdapter;
import com.calbedor.tibetqs.utils.CollectOrCancelUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Issue 14: 我的收藏. */
@RunWith(AppTestRunner.class)
public class CollectTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.startServer();
		AppRun.login(server, "zhaxi", "pw1");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void collectedItemAppearsUnderItsCategory() throws Exception {
		final TextView label = new TextView(RuntimeEnvironment.getApplication());
		CollectOrCancelUtils.Collect(RuntimeEnvironment.getApplication(), "活动",
				"{\"name\":\"雪顿节\",\"tid\":\"7\",\"starttimefrom\":\"2015-08-14\",\"applynumber\":\"3\"}", "7", false, label);
		AppRun.waitFor(() -> "已收藏".equals(label.getText().toString()));

		QSCollectActicity screen = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), QSCollectActicity.class));
		final CollectFragment list = (CollectFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content);
		AppRun.waitFor(() -> !list.getView().findViewById(R.id.loading_view).isShown());
		screen.findViewById(R.id.check_active).performClick();
		AppRun.waitFor(() -> list.hasContent());
		ListView view = (ListView) list.getListView().getRefreshableView();
		ActiveAdapter rows = (ActiveAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
		assertEquals(1, rows.getCount());
		assertEquals("雪顿节", rows.getItem(0).getTitle());
		assertEquals("活动", ((TextView) screen.findViewById(com.calbedor.tibetqs.R.id.qs_collect_current_column)).getText().toString());
	}
}
