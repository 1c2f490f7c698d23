package com.calbedor.tibetqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.calbedor.stubserver.ActivityRoutes;
import com.calbedor.stubserver.CollectRoutes;
import com.calbedor.stubserver.Users;
import com.calbedor.tibetqs.activity.ActiveDetailActivity;
import com.calbedor.tibetqs.activity.NameListActivity;
import com.calbedor.tibetqs.activity.QsMainActivity;
import com.calbedor.tibetqs.activity.WriteinfoActivity;
import com.calbedor.tibetqs.fragment.ActiveFragment;
import com.calbedor.tibetqs.fragment.NameListFragment;
import com.calbedor.tibetqs.navi.MapActivity;
import com.calbedor.tibetqs.search.activity.ScoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The 活动 jobs: sign-up, applicants, score, map (issue 10). */
@RunWith(AppTestRunner.class)
public class ActiveTest extends AppTest {
	private Users.User user;

	@Before
	public void setUp() throws Exception {
		// The server-side assertions look up records by the returned user's uid.
		user = AppRun.login(server, "tashi", "secret");
	}

	/** The detail of event tid, as a list row opens it. */
	private static ActiveDetailActivity detail(String tid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveDetailActivity.class)
				.putExtra("title", "同城活动").putExtra("tid", tid);
		final ActiveDetailActivity detail = AppRun.start(intent);
		// The loading view goes away once the detail has loaded, so callers can read its fields
		// right away.
		AppRun.waitFor(() -> detail.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		return detail;
	}

	private static void fill(WriteinfoActivity form, String name, String phone) {
		((EditText) form.findViewById(R.id.edit_apply_name)).setText(name);
		((EditText) form.findViewById(R.id.edit_apply_phone)).setText(phone);
		// Only these two fields are filled before submitting.
		form.findViewById(R.id.btn_apply_submit).performClick();
	}

	@Test
	public void signUpIsStoredCountedAndShown() throws Exception {
		final ActiveDetailActivity detail = detail("2001");
		// Event 2001 starts with 2 applicants on the stub server.
		assertEquals("2", ((TextView) detail.findViewById(R.id.num_apply)).getText().toString());
		detail.findViewById(R.id.layout_applynow).performClick();
		// The sign-up form opened by the click is filled and submitted inside forResult.
		AppRun.forResult(detail, (WriteinfoActivity form) -> fill(form, "白玛", "13900000000"));
		AppRun.waitFor(() -> ((TextView) detail.findViewById(R.id.text_joinin)).getText().toString().equals("已经报名"));
		// One sign-up raises the count from 2 to 3 and disables the apply button.
		assertEquals("3", ((TextView) detail.findViewById(R.id.num_apply)).getText().toString());
		assertFalse(detail.findViewById(R.id.layout_applynow).isEnabled());
		assertTrue(server.module(ActivityRoutes.class).applied(user.uid, "2001"));

		detail.findViewById(R.id.layout_applylist).performClick();
		NameListActivity names = AppRun.next(detail);
		final NameListFragment list = (NameListFragment) names.getSupportFragmentManager().findFragmentById(R.id.content);
		AppRun.waitFor(() -> list.getAdapter().getCount() > 0);
		// The new applicant is the first row of the list.
		assertEquals("白玛", list.getAdapter().getItem(0).getTitle());
	}

	@Test
	public void emptyFieldsAreRefused() throws Exception {
		WriteinfoActivity form = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), WriteinfoActivity.class)
				.putExtra("tid", "2001"));
		fill(form, "白玛", "");
		// Lets the app idle, so any request would have been made before the test asserts that
		// nothing was stored.
		AppRun.idle(500);
		// An empty phone number is refused with a toast, and the form stays open.
		assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertFalse(server.module(ActivityRoutes.class).applied(user.uid, "2001"));
	}

	/** The detail's more popup. */
	private static View more(ActiveDetailActivity detail) {
		// The top bar's right icon opens the popup, and AppRun.popup returns its content view.
		detail.findViewById(R.id.topbar_right_icon).performClick();
		return AppRun.popup();
	}

	@Test
	public void collectFromTheMorePopup() throws Exception {
		final TextView collect = more(detail("2001")).findViewById(R.id.pop_collect);
		collect.performClick();
		AppRun.waitFor(() -> collect.getText().toString().equals("已收藏"));
		// The server stores the collection under the type 活动 and the event id.
		assertTrue(server.module(CollectRoutes.class).isCollected(user.uid, "活动", "2001"));
		// A freshly opened detail reads the collected state back from the server, so the label
		// survives reopening.
		TextView reopened = more(detail("2001")).findViewById(R.id.pop_collect);
		assertEquals("已收藏", reopened.getText().toString());
	}

	@Test
	public void aScoreIsStoredOnceAndTheAverageChanges() throws Exception {
		ActiveDetailActivity detail = detail("2001");
		TextView score = more(detail).findViewById(R.id.pop_score);
		score.performClick();
		AppRun.forResult(detail, (ScoreActivity activity) -> {
			((ListView) activity.findViewById(R.id.score_list)).performItemClick(null, 3, 3);
			activity.findViewById(R.id.btn_score_submit).performClick();
			AppRun.waitFor(() -> ((TextView) activity.findViewById(R.id.scored_num)).getText().toString().equals("1"));
			assertEquals("4.0", ((TextView) activity.findViewById(R.id.current_score)).getText().toString());
			activity.onBackPressed();
		});
		// Back on the detail screen, the popup item now reads 已评分.
		assertEquals("已评分", score.getText().toString());

		// Opened directly, with the tid extra written as "tid=2001" rather than the bare id.
		final ScoreActivity again = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class)
				.putExtra("tid", "tid=2001"));
		((ListView) again.findViewById(R.id.score_list)).performItemClick(null, 0, 0);
		again.findViewById(R.id.btn_score_submit).performClick();
		// A second score from the same user is refused with a toast.
		AppRun.waitFor(() -> "您已经评过分了".equals(ShadowToast.getTextOfLatestToast()));
		// the average is read in the background, beside the refused score
		AppRun.waitFor(() -> ((TextView) again.findViewById(R.id.current_score)).getText().toString().equals("4.0"));

		// a second user's 5 stars: the average keeps its decimal
		AppRun.login(server, "pema", "secret");
		final ScoreActivity other = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class)
				.putExtra("tid", "tid=2001"));
		((ListView) other.findViewById(R.id.score_list)).performItemClick(null, 4, 4);
		other.findViewById(R.id.btn_score_submit).performClick();
		AppRun.waitFor(() -> ((TextView) other.findViewById(R.id.scored_num)).getText().toString().equals("2"));
		// Position 4 gives 5 stars, so the average is (4 + 5) / 2 = 4.5 with two scorers.
		assertEquals("4.5", ((TextView) other.findViewById(R.id.current_score)).getText().toString());
	}

	@Test
	public void anEventLocatedByAPlaceNameIsFoundOnTheMapFromItsAddress() throws Exception {
		ActiveDetailActivity detail = detail("2004");
		// Tapping the address opens the map for event 2004.
		detail.findViewById(R.id.address_applys).performClick();
		MapActivity map = AppRun.next(detail);
		final MapView view = map.findViewById(R.id.bmapView);
		AppRun.waitFor(() -> map.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		// The map centre must match the expected coordinates to within 1e-6 degrees.
		assertEquals(29.657511, view.getMap().getMapCenter().latitude, 1e-6);
		assertEquals(91.106127, view.getMap().getMapCenter().longitude, 1e-6);
	}

	/** The 活动 tab from the launcher: the served events, one more page on a pull up, a row opens its detail. */
	@Test
	@Config(qualifiers = "h800dp")
	public void theEventsTabListsTheServedEvents() throws Exception {
		// Opens the launcher's main screen on the 活动 tab; the h800dp qualifier runs this test on
		// an 800dp-tall screen.
		QsMainActivity main = AppRun.mainScreen("活动");
		final ActiveFragment events = (ActiveFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		AppRun.waitFor(() -> events.getAdapter().getCount() == 2);
		assertEquals("罗布林卡雪顿节摄影大赛", events.getAdapter().getItem(0).getTitle());
		ListView rows = (ListView) events.getListView().getRefreshableView();
		// The first page holds two events, and a pull up loads two more, for four in all.
		AppRun.pullUp(events.getListView());
		AppRun.waitFor(() -> events.getAdapter().getCount() == 4);
		// A row built from the adapter for the first event shows 我要参加.
		View row = events.getAdapter().getView(0, null, rows);
		assertEquals("我要参加", ((TextView) row.findViewById(R.id.text_joinin)).getText().toString());
		row.performClick();
		// Clicking the row opens that event's detail, which is checked by its title.
		final ActiveDetailActivity detail = AppRun.next(main);
		AppRun.waitFor(() -> ((TextView) detail.findViewById(R.id.title_applys)).getText().toString().equals("罗布林卡雪顿节摄影大赛"));
	}

	@Test
	public void aLinkOpensTheEvent() throws Exception {
		// The link goes through the splash screen, which leads on to the detail of docid 2004.
		Activity splash = AppRun.open(new Intent(Intent.ACTION_VIEW, Uri.parse("tibetqs://type=2&docid=2004")));
		final ActiveDetailActivity detail = AppRun.next(splash);
		AppRun.waitFor(() -> ((TextView) detail.findViewById(R.id.title_applys)).getText().toString().equals("西藏博物馆唐卡讲座"));
	}
}
