/*
 * Covers picture stories: praising one from its list row, opening it in ReadPicsDetailActivity
 * with its picture pager, and praising a single picture so the state is stored on the server and
 * shown again on reopening. setUp signs a user in before each test, because the praise requests
 * are tied to a user. icon() reports which drawable resource an ImageView shows, which is how the
 * praised and unpraised states are told apart.
 */
package com.calbedor.tibetqs.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.fragment.TabFragment;
import com.calbedor.tibetqs.AppRun;
import com.calbedor.tibetqs.AppTest;
import com.calbedor.tibetqs.AppTestRunner;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.adapter.PicsPageAdapter;
import com.calbedor.tibetqs.fragment.InterestNewsListFragment;
import com.calbedor.types.InterestNewsListEntity;
import com.google.gson.Gson;

import net.endlessstudio.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ReadPicsDetailActivityTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		AppRun.login(server, "dawa", "pw123");
	}

	private static int icon(View image) {
		// getCreatedFromResId only tells resource drawables apart, so every praise state must be
		// drawn from a resource.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** 资讯 → the 读图 tab: a story's praise is sent from its row, and the row opens its pictures. */
	@Test
	public void picturesTabPraisesAStoryAndOpensItsPictures() throws Exception {
		FragmentActivity main = AppRun.mainScreen();
		TabFragment tab = (TabFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		// The 资讯 tab serves three channels.
		AppRun.waitFor(() -> tab.getAdapter().getCount() == 3);
		((ViewGroup) tab.getTab().getChildAt(0)).getChildAt(2).performClick();
		// Tab index 2 is 读图; the wait lasts until its list fragment is the primary page and holds
		// the two served stories.
		AppRun.waitFor(() -> tab.getAdapter().getmCurrentPrimaryItem() instanceof InterestNewsListFragment
				&& ((InterestNewsListFragment) tab.getAdapter().getmCurrentPrimaryItem()).getAdapter().getCount() == 2);
		ListView list = (ListView) ((InterestNewsListFragment) tab.getAdapter().getmCurrentPrimaryItem()).getListView().getRefreshableView();
		AppRun.idle(100);
		int first = list.getHeaderViewsCount();
		View row = list.getChildAt(first);
		row.findViewById(R.id.praise).performClick();
		// The icon changes to icon_praise_on once the praise goes through.
		AppRun.waitFor(() -> icon(row.findViewById(R.id.praise)) == R.drawable.icon_praise_on);
		// Clicking through the ListView runs its item listener; passing position `first` skips the
		// header rows.
		list.performItemClick(row, first, list.getAdapter().getItemId(first));
		ReadPicsDetailActivity detail = AppRun.next(main);
		// Three pictures, and the index text counts from 1, so it starts at 1/3.
		assertEquals(3, ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals("组图：冬日羊卓雍措", ((TextView) detail.findViewById(R.id.article_title)).getText().toString());
		assertEquals("1/3", ((TextView) detail.findViewById(R.id.pic_index)).getText().toString());
	}

	/** A 读图 story opened as its list row opens it: praise its second picture, close, reopen. */
	@Test
	public void praisedPictureIsStoredAndShownAgainOnReopening() throws Exception {
		String feed = Util.getString(RuntimeEnvironment.getApplication(), "http://www.portal.example/zixun/dutu/index.json", "utf-8");
		InterestNewsListEntity.InterestNews story = new Gson().fromJson(feed, InterestNewsListEntity.class).getDatas().get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadPicsDetailActivity.class).putExtra("listitem", story);
		// Two passes with the same intent; only the first pass praises, so the second pass checks
		// the stored state.
		for (int open = 0; open < 2; open++) {
			ReadPicsDetailActivity detail = AppRun.start(intent);
			ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
			pager.setCurrentItem(1);
			assertEquals("2/3", ((TextView) detail.findViewById(R.id.pic_index)).getText().toString());
			View praise = detail.findViewById(R.id.pic_up);
			if (open == 0) {
				praise.performClick();
			}
			// The second picture's praised state is applied asynchronously, so this waits for it.
			AppRun.waitFor(() -> icon(praise) == R.drawable.icon_praised);
			pager.setCurrentItem(0);
			// The first picture was never praised, so the shared praise icon must go back to
			// icon_praise when its page is shown.
			assertEquals(R.drawable.icon_praise, icon(praise));
			pager.setCurrentItem(1);
			AppRun.waitFor(() -> icon(praise) == R.drawable.icon_praised);
			// the page destroyed on the way back to the first one is not kept
			assertEquals(pager.getChildCount(), ((PicsPageAdapter) pager.getAdapter()).mViewList.size());
			// Finishing before the next pass keeps two detail screens from existing at once.
			detail.finish();
		}
	}
}
