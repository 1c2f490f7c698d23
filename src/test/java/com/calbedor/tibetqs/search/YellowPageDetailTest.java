/*
 * Robolectric test that reaches a yellow-page company the way a user does: main screen, left menu,
 * 西藏黄页, then the first row. Through the detail's more popup it collects the company and scores it
 * in ScoreActivity. It checks both the popup labels and the stub server's records for company 401.
 */
package com.calbedor.tibetqs.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.stubserver.CollectRoutes;
import com.calbedor.stubserver.ScoreRoutes;
import com.calbedor.stubserver.Users;
import com.calbedor.tibetqs.AppRun;
import com.calbedor.tibetqs.AppTest;
import com.calbedor.tibetqs.AppTestRunner;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.activity.QsMainActivity;
import com.calbedor.tibetqs.search.activity.ScoreActivity;
import com.calbedor.tibetqs.search.activity.SearchListActivity;
import com.calbedor.tibetqs.search.activity.YellowPageDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

/** A yellow-page company's detail screen, reached from the launcher: collect and score through the more popup. */
@RunWith(AppTestRunner.class)
public class YellowPageDetailTest extends AppTest {
	/** Opens the detail's more popup. */
	private static View more(YellowPageDetailActivity detail) {
		detail.findViewById(R.id.topbar_right_icon).performClick();
		// The popup is opened again on each call, because collecting and scoring each need a
		// freshly shown popup.
		return AppRun.popup();
	}

	/** The yellow pages as the user reaches them: launcher, main screen, the left menu's 西藏黄页. */
	private static SearchListActivity yellowPages() throws Exception {
		QsMainActivity main = AppRun.mainScreen();
		main.getTopBar().getLeftButton().performClick();
		AppRun.frames(main, 1000);
		ArrayList<View> entries = new ArrayList<>();
		// The drawer entry is found by its visible text, and the first match is tapped.
		main.findViewById(R.id.left_drawer).findViewsWithText(entries, "西藏黄页", View.FIND_VIEWS_WITH_TEXT);
		entries.get(0).performClick();
		return AppRun.next(main);
	}

	@Test
	public void aCompanyIsCollectedAndScoredThroughItsDetail() throws Exception {
		Users.User user = AppRun.login(server, "dawa", "pw123");
		SearchListActivity screen = yellowPages();
		// The list must hold its 3 rows before row 0 can be tapped.
		SearchListTest.titles(screen, 3);
		SearchListTest.tapRow(screen, 0);
		YellowPageDetailActivity detail = AppRun.next(screen);
		final TextView collect = (TextView) more(detail).findViewById(R.id.pop_collect);
		collect.performClick();
		AppRun.waitFor(() -> collect.getText().toString().equals("已收藏"));
		// The stub server records the collect under the user's uid, category 黄页 and the company id
		// 401.
		assertTrue(server.module(CollectRoutes.class).isCollected(user.uid, "黄页", "401"));

		TextView score = (TextView) more(detail).findViewById(R.id.pop_score);
		score.performClick();
		// forResult runs the block inside the started ScoreActivity, then returns its result to
		// the detail. The score label is read only after that.
		AppRun.forResult(detail, (ScoreActivity scoring) -> {
			((ListView) scoring.findViewById(R.id.score_list)).performItemClick(null, 4, 4);
			scoring.findViewById(R.id.btn_score_submit).performClick();
			// scored_num reading 1 confirms the submit was accepted before backing out.
			AppRun.waitFor(() -> ((TextView) scoring.findViewById(R.id.scored_num)).getText().toString().equals("1"));
			scoring.onBackPressed();
		});
		assertEquals("已评分", score.getText().toString());
		assertTrue(server.module(ScoreRoutes.class).scored(user.uid, "topicid=401"));
	}
}
