/*
 * Shows a convenience-service list for one channel inside CommonConvenieceFragment and lets the
 * user narrow it with a popup of type, order and filter panels. onCreate builds a base search URL
 * from the intent's tab name, extra items and, when known, the device location, then hands it to
 * the fragment. Changes to type, order and filter come back as ACTION_CATEGORY_CHANGED broadcasts.
 * The receiver rebuilds the base URL on a channel switch, composes order and condition parameters
 * and pushes the combined URL to the fragment. Url, orderParam, conditionParam, tabName and title
 * are state shared between the popup, the receiver and the search button.
 */
package com.calbedor.tibetqs.convenience;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.QsApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.convenience.fragment.CommonConvenieceFragment;
import com.calbedor.tibetqs.search.activity.SearchListActivity;
import com.calbedor.tibetqs.ui.CategoryView;
import com.calbedor.tibetqs.ui.OrderView;
import com.calbedor.tibetqs.ui.TypeView;
import com.calbedor.types.Channel;
import com.calbedor.util.StringUtil;
import com.calbedor.view.TopBar;

import java.util.ArrayList;

public class ConvenienceSecondaryActivity extends TRSFragmentActivity {
	public static final String ACTION_CATEGORY_CHANGED = "com.calbedor.mobileapp.action.category_changed";
	public static final String EXTRA_PARAMS = "params";
	public static final String EXTRA_TABITEM = "tabitem";
	public static String EXTRA_URL = "url";
	public static String EXTRA_ITEMS = "dbitems";
	public static String EXTRA_CHANNELS = "channels";
	public static String EXTRA_ORDER_MODE = "ordermode";
	/**
	 * Copy of Url taken each time the base is rebuilt; it never carries order or condition
	 * parameters and is what the search screen receives.
	 */
	private String OrigineUrl; // 原始url
	/**
	 * Base query URL: tab name, an optional location item, and the channel's items; order and
	 * filter parameters are appended only when the fragment is reloaded.
	 */
	private String Url;
	private String backimgUrl;// 传给搜索列表页，要获取搜索的背景图
	private RadioButton rbType, rbOrder, rbCategory;
	private String title;
	/**
	 * Last order mode taken from a broadcast (0 to 4); it starts at 0.
	 */
	public int ORDER_MODE = 0;
	private String orderParam = "";

	private String tabName = "hotel";
	private String items = "";
	private ArrayList<Channel> mChannelList = new ArrayList<Channel>();
	private PopupWindow popupCategoryWindow = null;
	private TypeView typeView = null;
	private CategoryView categoryView = null;// 分类
	private OrderView orderView = null;// 排序
	/**
	 * Filter parameters from the last broadcast that carried "params"; they are appended after
	 * orderParam on every reload.
	 */
	private String conditionParam = ""; // 添加到链接中的参数
	private CommonConvenieceFragment fragment = null;
	/**
	 * True after a broadcast switched channel, false after one that did not; showPopFilter reads
	 * it to refresh the panels with the new title and tab name.
	 */
	private boolean isChannelChanged = false; // 栏目发生变化
	private CategoryChangedReceiver receiver = new CategoryChangedReceiver();
	/**
	 * Titles whose category panel is told it has a second level, via isSubItem and
	 * CategoryView.setSubItem.
	 */
	private String[] subItemTitles = { "停车场", "旅行社", "加油站", "买车", "电影院", "藏餐", "茶楼" };
	private boolean isSubItem = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_conveniece_secondclass);
		// The EXTRA_URL extra holds the tab name, not a full URL.
		tabName = getIntent().getStringExtra(EXTRA_URL);
		items = getIntent().getStringExtra(EXTRA_ITEMS);
		mChannelList = (ArrayList<Channel>) getIntent().getSerializableExtra(
				EXTRA_CHANNELS);
		title = getIntent().getStringExtra(CommonConvenieceFragment.EXTRA_TITLE);
		isSubItem = isSubItem(title);
		// With a location, the base URL carries a distance item named by getDistanceItems, whose
		// value is "7;0," followed by longitude and latitude. The receiver later looks for that
		// "7;0" to switch to distance sorting.
		if (QsApplication.app().getLocation() != null) {
			Url = String
					.format("http://www.search.example/search/res/search?tabName=%s&item_%s=7;%s&type=1",
							tabName, getDistanceItems(tabName), "0,"
									+ QsApplication.app().getLocation().longitude
									+ ","
									+ QsApplication.app().getLocation().latitude);
		} else {
			Url = String
					.format("http://www.search.example/search/res/search?tabName=%s&type=1",
							tabName);
		}
		// Items are appended unchanged here; only the receiver re-encodes the part after the
		// semicolon.
		if (!StringUtil.isEmpty(items)) {
			Url = Url + items;
		}
		// Taken before any order or filter is applied, so search always starts from the unfiltered
		// channel URL.
		OrigineUrl = Url;
		Log.e("QsLog", "ConvenienceSecondaryActivity url:" + Url);
		initView();
		backimgUrl = getIntent().getStringExtra("backimgurl");
		// The fragment gets the same URL, title, tab name and background image as arguments; later
		// changes reach it through its setters rather than new arguments.
		fragment = new CommonConvenieceFragment();
		Bundle bundle = new Bundle();
		bundle.putString(CommonConvenieceFragment.EXTRA_URL, Url);
		bundle.putString(CommonConvenieceFragment.EXTRA_TITLE, title);
		bundle.putString("tabname", tabName);
		bundle.putString("backimgurl", backimgUrl);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, fragment).commit();
		fragment.notifyDisplay();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver();
	}

	private void initView() {
		rbType = (RadioButton) findViewById(R.id.rb_category);
		rbOrder = (RadioButton) findViewById(R.id.rb_intel_order);
		rbCategory = (RadioButton) findViewById(R.id.rb_filter);
		rbType.setText(title);
	}

	/**
	 * Only an exact match against subItemTitles counts. A null or empty title gives false.
	 */
	private boolean isSubItem(String title) {
		if (!StringUtil.isEmpty(title)) {
			for (String item : subItemTitles) {
				if (title.equals(item)) {
					return true;
				}
			}
		}
		return false;
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CATEGORY_CHANGED);
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// from inside this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Each button passes its panel number: 1 type, 2 order, 3 filter.
	 */
	public void OnTypeClick(View v) {
		showPopFilter(rbType, 1);
	}

	public void OnOrderClick(View v) {
		showPopFilter(rbOrder, 2);
	}

	public void OnCategoryClick(View v) {
		showPopFilter(rbCategory, 3);
	}

	private void showPopFilter(RadioButton rd, int popType) {
		// The popup and its three panels are inflated once and reused; typeView, orderView and
		// categoryView stay null until the first click.
		if (popupCategoryWindow == null) {
			View popupView = LayoutInflater.from(this).inflate(
					R.layout.pop_category, null);
			typeView = (TypeView) popupView.findViewById(R.id.type_view);
			typeView.setData(mChannelList);
			typeView.setCurrentTitle(title);
			orderView = (OrderView) popupView.findViewById(R.id.order_view);
			categoryView = (CategoryView) popupView
					.findViewById(R.id.category_view);
			// 一级下面是否有二级
			categoryView.setSubItem(isSubItem);
			Log.e("QsLog", "category url:"
					+ String.format(
							"http://www.search.example/search/res/finfo?tabName=%s",
							tabName));
			categoryView.setCategoryUrl(String.format(
					"http://www.search.example/search/res/finfo?tabName=%s", tabName));
			LinearLayout linearBottom = (LinearLayout) popupView
					.findViewById(R.id.pop_category_bottom);
			linearBottom.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					popupCategoryWindow.dismiss();
				}
			});
			// Full-screen and focusable. A background drawable is set so outside touches can
			// dismiss it on older Android versions.
			popupCategoryWindow = new PopupWindow(popupView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupCategoryWindow.setBackgroundDrawable(new BitmapDrawable());
			popupCategoryWindow.setOutsideTouchable(true);
			popupCategoryWindow.setFocusable(true);
			popupCategoryWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
				}
			});
			popupCategoryWindow
					.setAnimationStyle(R.style.filter_popwindow_anim_style);
		} else if (popupCategoryWindow.isShowing()) {
			popupCategoryWindow.dismiss();
			return;
		}
		switch (popType) {
		case 1:
			categoryView.setVisibility(View.GONE);
			typeView.setVisibility(View.VISIBLE);
			orderView.setVisibility(View.GONE);
			// Only after a channel switch is the panel told the new title or tab name; on first
			// creation this was already done above.
			if (isChannelChanged) {
				typeView.setCurrentTitle(title);
			}
			break;
		case 2:
			categoryView.setVisibility(View.GONE);
			typeView.setVisibility(View.GONE);
			orderView.setVisibility(View.VISIBLE);
			if (isChannelChanged) {
				categoryView.setSubItem(isSubItem);
				Log.e("QsLog", "category url:"
						+ String.format(
								"http://www.search.example/search/res/finfo?tabName=%s",
								tabName));
				categoryView.setCategoryUrl(String.format(
						"http://www.search.example/search/res/finfo?tabName=%s",
						tabName));
			}
			break;
		case 3:
			categoryView.setVisibility(View.VISIBLE);
			typeView.setVisibility(View.GONE);
			orderView.setVisibility(View.GONE);
			if (isChannelChanged) {
				categoryView.setSubItem(isSubItem);
				Log.e("QsLog", "category url:"
						+ String.format(
								"http://www.search.example/search/res/finfo?tabName=%s",
								tabName));
				categoryView.setCategoryUrl(String.format(
						"http://www.search.example/search/res/finfo?tabName=%s",
						tabName));
			}
			break;
		}
		// Anchored just below the pressed button, offset one pixel down.
		popupCategoryWindow.showAsDropDown(rd, 0, 1);
	}

	private class CategoryChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Steps run in a fixed order: filter label, channel switch (which rebuilds Url and
			// clears orderParam), order mode, condition params, then the reload. A single
			// broadcast can therefore switch channel and set a new order at once.
			if (intent.getAction().equals(ACTION_CATEGORY_CHANGED)) {
				String catergoryname = intent.getStringExtra("catergoryname");
				if (!StringUtil.isEmpty(catergoryname)) {
					rbCategory.setText(catergoryname);
				}
				Channel c = (Channel) intent.getSerializableExtra("tabitem");
				if (c != null) {
					String tab = c.getTitle();
					// A missing, empty or unchanged title leaves Url, tabName and orderParam as
					// they were.
					if (!StringUtil.isEmpty(tab) && !tab.equals(title)) {
						title = tab;
						isChannelChanged = true;
						rbType.setText(title);
						rbCategory.setText("筛选");
						rbOrder.setText("默认排序");
						getTopBar().setTitleText(title);// title栏目也要跟着更改
						isSubItem = isSubItem(title);
						tabName = c.getTabName();
						items = c.getItems();
						// 与宫格页相同：分号后的名称按 UTF-8 编码，如 "&item_fl=3;停车场"
						if (!StringUtil.isEmpty(items) && items.split(";").length == 2) {
							items = items.split(";")[0] + ";" + Uri.encode(items.split(";")[1]);
						}
						if (QsApplication.app().getLocation() != null) {
							Url = String
									.format("http://www.search.example/search/res/search?tabName=%s&item_%s=7;%s&type=1",
											tabName, getDistanceItems(tabName),
											"0,"
													+ QsApplication.app()
															.getLocation().longitude
													+ ","
													+ QsApplication.app()
															.getLocation().latitude);
						} else {
							Url = String
									.format("http://www.search.example/search/res/search?tabName=%s&type=1",
											tabName);
						}
						if (!StringUtil.isEmpty(items)) {
							Url = Url + items;
						}
						OrigineUrl = Url;
						fragment.setTabName(tabName);
						fragment.setTabTitle(title);
						fragment.setBackImageUrl(c.getPic());
						backimgUrl = c.getPic();
						orderView.clearOrderCondition();// 取消排序
						orderParam = "";
					} else {
						// 如果栏目没有发生变化
						isChannelChanged = false;
					}
				} else {
					// 如果栏目没有发生变化
					isChannelChanged = false;
				}
				// -1 means the broadcast carries no order change, so the previous orderParam is
				// kept. A mode outside 0 to 4 updates ORDER_MODE but leaves orderParam and the
				// label unchanged.
				int orderMode = intent.getIntExtra(EXTRA_ORDER_MODE, -1);
				if (orderMode != -1) {
					ORDER_MODE = orderMode;
					switch (orderMode) {
					case 0:
						orderParam = "";
						rbOrder.setText("默认排序");
						break;
					case 1:
						// Without a location there is no distance to sort by: the previous sort is
						// dropped and the list keeps the default order, though the button reads 离我最近.
						if (QsApplication.app().getLocation() != null) {
							orderParam = "&item_"
									+ getDistanceItems(tabName)
									+ "=7;100,"
									+ QsApplication.app().getLocation().longitude
									+ ","
									+ QsApplication.app().getLocation().latitude
									+ "&orderby=-" + getDistanceItems(tabName);
						} else {
							orderParam = "";
						}
						rbOrder.setText("离我最近");
						break;
					case 2:
						orderParam = "&orderby=-praisenum";
						rbOrder.setText("好评优先");
						break;
					case 3:
						orderParam = "&orderby=-_DOCPUBTIME";
						rbOrder.setText("最新发布");
						break;
					case 4:
						orderParam = "&orderby=-popularoty";
						rbOrder.setText("人气优先");
					}
				}
				String param = intent.getStringExtra("params");
				// A missing extra keeps the current filter; an empty string clears it.
				if (param != null) {
					conditionParam = param;
				}
				if (popupCategoryWindow != null
						&& popupCategoryWindow.isShowing()) {
					popupCategoryWindow.dismiss();
				}
				if (fragment != null) {
					// Distance sorting needs special handling when the base already has a location
					// item. Appending orderParam would repeat that item, so the base's "7;0" is
					// turned into "7;100" and only the orderby is added. For example, with tab
					// "hotel" the URL becomes "…&item_didian=7;100,lon,lat&type=1" plus the items,
					// then conditionParam and "&orderby=-didian".
					if (Url.contains("7;0") && orderParam.contains("7;100")) {
						Log.e("QsLog",
								"broadcast url:"
										+ Url.replace("7;0", "7;100")
										+ conditionParam
										+ "&orderby=-"
										+ getDistanceItems(tabName));
						fragment.setURL(Url.replace("7;0", "7;100")
								+ conditionParam + "&orderby=-"
								+ getDistanceItems(tabName));
					} else {
						Log.e("QsLog", "broadcast url:" + Url + orderParam
								+ conditionParam);
						fragment.setURL(Url + orderParam + conditionParam);
					}
					// The fragment is reloaded from the new URL after each broadcast, even one
					// that changed only the filter label.
					fragment.showLoading();
					fragment.showRefreshing();
				}
			}
		}
	}

	@Override
	protected void initializeTopBar(TopBar topbar) {
		topbar.setTitleText(getIntent().getStringExtra("title"));
	}

	@Override
	public void onBtnBackClick(View view) {
		// The popup is closed first so the screen is not left with an open popup.
		if (popupCategoryWindow != null && popupCategoryWindow.isShowing()) {
			popupCategoryWindow.dismiss();
		}
		super.onBtnBackClick(view);
	}

	@Override
	public void onBackPressed() {
		if (popupCategoryWindow != null && popupCategoryWindow.isShowing()) {
			popupCategoryWindow.dismiss();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Dropping the popup reference ends the popup state; the receiver is removed here because
		// it was registered in onCreate.
		popupCategoryWindow = null;
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	// 根据不同bean,获取不同items名参数
	private String getDistanceItems(String tabName) {
		// Maps a tab name to the item field that holds its location. For example, "restaurant" and
		// "xiuxian" give "addressmap" and "goods" gives "shopmapa". A null, empty or unlisted name
		// gives "didian", the same as "hotel".
		return StringUtil.isEmpty(tabName) ? "didian"
				// 主要获取详情地址和地图所用到的item字段名
				: (tabName.equals("house") ? "lpdt"
						: (tabName.equals("life") ? "dizhimap"
								: (tabName.equals("xiuxian") || tabName
										.equals("restaurant")) ? "addressmap"
										: (tabName.equals("travel") ? "jdmap"
												: tabName.equals("hotel") ? "didian"
														: (tabName
																.equals("gouwu") ? "dzmap"
																: (tabName
																		.equals("goods") ? "shopmapa"
																		: "didian")))));
	}

	/**
	 * Passes the current channel's unfiltered URL, title, tab name and background image; after a
	 * channel switch these are the new channel's values.
	 */
	public void onBtnSearchClick(View view) {
		Intent intent = new Intent(this, SearchListActivity.class);
		intent.putExtra("SEARCH_TYPE", 6);
		intent.putExtra("title", title);
		intent.putExtra("CONVENIEN_URL", OrigineUrl);
		intent.putExtra("tabName", tabName);
		intent.putExtra("backimgurl", backimgUrl);
		startActivity(intent);
	}
}
