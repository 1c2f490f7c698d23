/*
 * Robolectric tests for SearchListActivity, opened with a SEARCH_TYPE extra that picks the news,
 * website, Weibo, Weixin, yellow-page, leader or convenience search. Shared helpers drive the
 * screen as a user would: open starts it, search types a keyword and fires the keyboard's search
 * action, filter picks from the top bar's popup, and tapRow clicks a built row view. titles waits
 * on the adapter of the fragment in R.id.content and reads its rows. Several helpers are static so
 * YellowPageDetailTest can reuse them on a screen it reaches through the left menu.
 */
package com.calbedor.tibetqs.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.tibetqs.AppRun;
import com.calbedor.tibetqs.AppTest;
import com.calbedor.tibetqs.AppTestRunner;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.activity.NewsDetailActivity;
import com.calbedor.tibetqs.convenience.fragment.CommonConvenieceFragment;
import com.calbedor.tibetqs.fragment.PlazaWebFragment;
import com.calbedor.tibetqs.search.activity.LeaderDetailActivity;
import com.calbedor.tibetqs.search.activity.SearchListActivity;
import com.calbedor.tibetqs.search.activity.WeiboDetailActivity;
import com.calbedor.tibetqs.search.activity.WeixinDetailActivity;
import com.calbedor.tibetqs.search.fragment.BaseSearchFragment;
import com.calbedor.tibetqs.search.fragment.NewsSearchFragment;
import com.calbedor.types.InterestNewsListEntity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The left menu's searches (SearchListActivity, SEARCH_TYPE 0-5): news, website navigation, Weibo, Weixin, yellow pages, leaders. */
@RunWith(AppTestRunner.class)
public class SearchListTest extends AppTest {
	/** The search screen as the left menu's entry opens it. */
	static SearchListActivity open(int type) throws Exception {
		// AppRun.start launches the activity from this intent; the TYPE extra alone decides which
		// search fragment fills R.id.content.
		return AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class)
				.putExtra(SearchListActivity.TYPE, type));
	}

	/** Types the keyword and presses the keyboard's search key. */
	static void search(Activity screen, String keyword) {
		EditText edit = (EditText) screen.findViewById(R.id.search_edit);
		edit.setText(keyword);
		// onEditorAction with IME_ACTION_SEARCH takes the path the keyboard's search key takes.
		// idle(0) then runs the tasks it posted, so the request has started before the caller
		// waits.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.idle(0);
	}

	/** The results list's titles once it holds that many rows. */
	static List<String> titles(SearchListActivity screen, int count) throws Exception {
		final AbsListAdapter rows = ((BaseSearchFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content)).getAdapter();
		// The wait holds until the row count equals count exactly. The titles are read only after
		// that, so no row is read while it is still loading.
		AppRun.waitFor(() -> rows.getCount() == count);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Rows are read in adapter order from 0 to count-1, so list comparisons also check the
			// order.
			titles.add(rows.getItem(i).getTitle());
		}
		return titles;
	}

	/** Picks value row `value` of the filter popup's first field (row 0 of the fields is 全部). */
	static void filter(SearchListActivity screen, int value) throws Exception {
		screen.findViewById(R.id.topbar_right_icon).performClick();
		View popup = AppRun.popup();
		final ListView fields = (ListView) popup.findViewById(R.id.list_left);
		// The fields list fills after the popup shows, so it waits for its two rows: 全部 at 0 and
		// the one filter field at 1.
		AppRun.waitFor(() -> fields.getAdapter().getCount() == 2);
		// Clicking field row 1 fills list_right with that field's values; value is then the
		// position and id clicked there.
		fields.performItemClick(null, 1, 1);
		((ListView) popup.findViewById(R.id.list_right)).performItemClick(null, value, value);
	}

	/** Taps a row of the results list. */
	static void tapRow(SearchListActivity screen, int row) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list_view)).getRefreshableView();
		// Row positions in the ListView include the header views, so the header count is added.
		// The freshly built row view is clicked, which runs the row's own click listener rather
		// than the list's item click.
		list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).performClick();
	}

	/** Binds row `pictured` and waits for its served picture, then binds that view to each of `others`: each shows the default picture. */
	static void recycledRowShowsTheDefaultPicture(SearchListActivity screen, int count, int pictureId, int pictured, int... others) throws Exception {
		final AbsListAdapter rows = ((BaseSearchFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content)).getAdapter();
		AppRun.waitFor(() -> rows.getCount() == count);
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list_view)).getRefreshableView();
		// A null convertView makes the adapter build a new row. Its picture is then waited on
		// until it is a BitmapDrawable not created from cqsw_default_pic, meaning the served
		// picture has been bound.
		View row = rows.getView(pictured, null, list);
		final ImageView picture = (ImageView) row.findViewById(pictureId);
		AppRun.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
				&& shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.cqsw_default_pic);
		for (int other : others) {
			// Passing the pictured row as convertView rebinds that same view to another row. The
			// picture must fall back to the default instead of keeping the previous row's bitmap.
			rows.getView(other, row, list);
			assertEquals(R.drawable.cqsw_default_pic, shadowOf(picture.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void aRecycledRowShowsTheDefaultPictureForAnAccountWithoutOne() throws Exception {
		// 西藏日报's picture, then 拉萨文旅 (a picture name too short to place) and 珠峰在线 (none)
		recycledRowShowsTheDefaultPicture(open(3), 3, R.id.img_weixin, 0, 1, 2);
		// 西藏发布's picture, then 西藏旅游 (none)
		recycledRowShowsTheDefaultPicture(open(2), 3, R.id.img_leader, 0, 2);
		// The leader search shows no rows until a keyword is searched, so the recycled-row check
		// waits for the two 拉萨 results.
		SearchListActivity leaders = open(5);
		search(leaders, "拉萨");
		// 扎西's picture, then 卓玛 (none)
		recycledRowShowsTheDefaultPicture(leaders, 2, R.id.img_leader, 0, 1);
	}

	@Test
	public void websitesLoadOnOpenNarrowByFilterAndKeywordAndOpenTheSite() throws Exception {
		SearchListActivity screen = open(1);
		// The website list loads on open with all 4 sites. Filter value 0 then narrows it to the
		// two government sites, and the keyword narrows within that.
		assertEquals(4, titles(screen, 4).size());
		filter(screen, 0);
		assertEquals(Arrays.asList("西藏自治区人民政府", "拉萨市人民政府"), titles(screen, 2));
		search(screen, "新闻");
		assertEquals(Arrays.asList("中国西藏新闻网"), titles(screen, 1));
		tapRow(screen, 0);
		// Tapping a site opens the next activity with the site's address in the "url" extra.
		assertEquals("http://www.news-xz.example/", AppRun.next(screen).getIntent().getStringExtra("url"));
	}

	@Test
	public void weiboAccountsLoadOnOpenNarrowByFilterAndKeywordAndOpenTheirDetail() throws Exception {
		SearchListActivity screen = open(2);
		assertEquals(3, titles(screen, 3).size());
		// Weibo filter value 1 keeps only 西藏旅游. The keyword search that follows yields both 发布
		// accounts, so the keyword replaces the filter rather than narrowing it.
		filter(screen, 1);
		assertEquals(Arrays.asList("西藏旅游"), titles(screen, 1));
		search(screen, "发布");
		assertEquals(Arrays.asList("西藏发布", "拉萨发布"), titles(screen, 2));
		// Row 1 is 拉萨发布, the second match for 发布.
		tapRow(screen, 1);
		WeiboDetailActivity detail = AppRun.next(screen);
		detail.findViewById(R.id.topbar_right_icon).performClick();
		View popup = AppRun.popup();
		// nothing scored yet (the status needs a login): scoring is offered
		assertEquals("评分", ((TextView) popup.findViewById(R.id.pop_score)).getText().toString());
	}

	@Test
	public void weixinAccountsLoadOnOpenNarrowByFilterAndKeywordAndOpenTheirDetail() throws Exception {
		SearchListActivity screen = open(3);
		assertEquals(3, titles(screen, 3).size());
		filter(screen, 0);
		assertEquals(Arrays.asList("西藏日报", "珠峰在线"), titles(screen, 2));
		search(screen, "拉萨");
		assertEquals(Arrays.asList("拉萨文旅"), titles(screen, 1));
		tapRow(screen, 0);
		WeixinDetailActivity detail = AppRun.next(screen);
		detail.findViewById(R.id.topbar_right_icon).performClick();
		// nothing scored yet (the status needs a login): scoring is offered
		assertEquals("评分", ((TextView) AppRun.popup().findViewById(R.id.pop_score)).getText().toString());
	}

	@Test
	public void yellowPagesNarrowByKeywordThenByFilterWithinTheKeyword() throws Exception {
		// Yellow pages run the other way from Weibo: the keyword comes first, and the filter then
		// narrows within it from 2 rows to 1.
		SearchListActivity screen = open(4);
		assertEquals(3, titles(screen, 3).size());
		search(screen, "拉萨");
		assertEquals(Arrays.asList("拉萨圣地酒店", "雪域旅行社"), titles(screen, 2));
		filter(screen, 0);
		assertEquals(Arrays.asList("拉萨圣地酒店"), titles(screen, 1));
		// a broadcast without params (the order picker's) keeps the filter
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.calbedor.mobileapp.action.category_changed"));
		AppRun.idle(0);
		BaseSearchFragment list = (BaseSearchFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content);
		// The URL keeps both Searchword (拉萨 percent-encoded as UTF-8) and item_type, which shows
		// the paramless broadcast dropped neither.
		assertEquals("http://www.search.example/search/res/search?tabName=company&Searchword=%E6%8B%89%E8%90%A8&type=1"
				+ "&item_type=3;%E9%85%92%E5%BA%97", list.getUrl());
		assertEquals(Arrays.asList("拉萨圣地酒店"), titles(screen, 1));
	}

	@Test
	public void newsSearchShowsOnlyTheMatchingNewsAndARowOpensIt() throws Exception {
		SearchListActivity screen = open(0);
		search(screen, " ");
		// A keyword of only a space is refused with a toast, so no request is made for it.
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		search(screen, "拉萨");
		final NewsSearchFragment news = (NewsSearchFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content);
		AppRun.waitFor(() -> news.getAdapter().getCount() == 3);
		// News rows carry their title in MetaDataTitle, not getTitle, so the news adapter is read
		// directly instead of through titles.
		assertEquals("拉萨至林芝高速公路全线通车", news.getAdapter().getItem(1).MetaDataTitle);
		search(screen, "林芝");
		AppRun.waitFor(() -> news.getAdapter().getCount() == 2);
		assertEquals("林芝桃花节开幕", news.getAdapter().getItem(0).MetaDataTitle);
		// A second keyword replaces the first: the 林芝 results are two rows, and the shared highway
		// story moves to row 1.
		assertEquals("拉萨至林芝高速公路全线通车", news.getAdapter().getItem(1).MetaDataTitle);
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list_view)).getRefreshableView();
		int row = list.getHeaderViewsCount();
		// This uses the list's item click, with a position that counts the headers, because news
		// rows open through the ListView's listener.
		list.performItemClick(null, row, list.getAdapter().getItemId(row));
		NewsDetailActivity detail = AppRun.next(screen);
		// The detail gets the tapped row as a serialized InterestNews under "listitem"; docid 9002
		// identifies the first 林芝 row.
		assertEquals("9002", ((InterestNewsListEntity.InterestNews) detail.getIntent().getSerializableExtra("listitem")).docid);
	}

	@Test
	public void leadersAreFoundByKeywordAndARowOpensTheLeaderPage() throws Exception {
		SearchListActivity screen = open(5);
		search(screen, "拉萨");
		assertEquals(Arrays.asList("扎西", "卓玛"), titles(screen, 2));
		tapRow(screen, 1);
		LeaderDetailActivity leader = AppRun.next(screen);
		AppRun.idle(0);
		WebView page = ((PlazaWebFragment) leader.getSupportFragmentManager().findFragmentById(R.id.content)).getWebView();
		// The leader page is loaded from the tapped leader's id 502, with agent=app appended.
		assertEquals("http://www.portal.example/search/leader/502.html?agent=app", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aConvenienceKeywordSearchSendsOnlyTheLatestKeyword() throws Exception {
		// Type 6 is the convenience search: its base URL comes in through CONVENIEN_URL instead of
		// being built by the screen.
		String tab = "http://www.search.example/search/res/search?tabName=hotel&type=1";
		// the intent ConvenienceSecondaryActivity.onBtnSearchClick builds
		SearchListActivity screen = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class)
				.putExtra(SearchListActivity.TYPE, 6).putExtra("title", "酒店").putExtra(SearchListActivity.CONVENIEN_URL, tab)
				.putExtra("tabName", "hotel").putExtra("backimgurl", ""));
		search(screen, "酒店");
		search(screen, "宾馆");
		CommonConvenieceFragment list = (CommonConvenieceFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content);
		// After two searches the URL holds only 宾馆 appended to the tab URL, so each search
		// replaces the previous keyword instead of adding to it.
		assertEquals(tab + "&Searchword=%E5%AE%BE%E9%A6%86", list.getUrl());
	}
}
