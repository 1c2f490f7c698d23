/*
 * Runs one of several keyword searches, chosen by the integer passed under TYPE, and sends each
 * query to a fragment as a search URL built for that type. onCreate reads the type and wires the
 * edit box and delete button. It then calls initFragment, which attaches a fragment at once for
 * types 1–4 and leaves types 0, 5 and 6 to attach on the first search, and registers a receiver
 * for category-change broadcasts. doSearch and the receiver both rebuild the URL from the current
 * text and type and hand it to the fragment already in place. showPop opens a cached category
 * popup, and onDestroy unregisters the receiver.
 */
package com.calbedor.tibetqs.search.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.convenience.fragment.CommonConvenieceFragment;
import com.calbedor.tibetqs.search.fragment.BaseSearchFragment;
import com.calbedor.tibetqs.search.fragment.NewsSearchFragment;
import com.calbedor.tibetqs.ui.CategoryView;
import com.calbedor.tibetqs.utils.ToastUtils;
import com.calbedor.view.TopBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchListActivity extends TRSFragmentActivity {
	/**
	 * Picks the search variant for the whole activity: 0 is the news search, 1–5 are tab-based
	 * searches and 6 is a search whose base URL comes from the intent. It is read once in onCreate
	 * and never changed afterwards.
	 */
	private int type = 0;

	private CommonConvenieceFragment convenienceFragment;
	private ImageView img_logo;

	private EditText mEditText;

	private ImageView mBtn_del;
	/**
	 * Shared target for types 1–5. It stays null for types 0 and 6, so the broadcast receiver
	 * skips its reload for them.
	 */
	BaseSearchFragment fragment;

	/**
	 * Set once the first search has attached a lazily created fragment (types 0, 5 and 6). Later
	 * searches then only swap the URL and refresh instead of replacing the fragment again.
	 */
	private boolean isFragmentInit = false;
	NewsSearchFragment newsFragment;

	public final static String TYPE = "SEARCH_TYPE";
	private String NEWS_SEARCH_URL = "http://www.news.example/zixun/toutiao/index.json";

	private PopupWindow popupWindow = null;
	private CategoryView categoryView = null;
	/**
	 * Base URL. For types 1–4 initFragment builds it from an empty keyword plus param; for type 6
	 * it is read from the CONVENIEN_URL extra, and doSearch appends the keyword to it.
	 */
	private String URL = null;
	public final static String CONVENIEN_URL="CONVENIEN_URL";
	/**
	 * Filter suffix for tab URLs. It starts empty, so the first URL carries no filter, and only
	 * broadcasts that carry a params extra replace it.
	 */
	private String param = "";
	
	private CategoryChangedReceiver receiver = new CategoryChangedReceiver();
	/**
	 * Handles the category-changed action by storing the new filter params, closing the popup, and
	 * reloading the current tab with the typed keyword plus param.
	 */
	private class CategoryChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.calbedor.mobileapp.action.category_changed")) {
				// 不带 params 的广播（排序选择发出的）保留当前的筛选条件
				String params = intent.getStringExtra("params");
				if (params != null) {
					param = params;
				}
				// Closing the popup here lets a choice made inside it dismiss the popup without a
				// separate callback.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (fragment != null) {
					String url = null;
					String keyword = mEditText.getText().toString();
					try {
						// Encoding keeps spaces and non-ASCII text valid in the query, for example
						// "a b" becomes "a+b". Java guarantees UTF-8 support, so the catch branch
						// is not reached in practice.
						keyword = URLEncoder.encode(keyword, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Only types 1–5 get a URL. Their tab names are repeated in doSearch and
					// onBtnCategoryClick, so a new type must be added in all three places.
					switch (type) {
					case 1:
						url = String.format("http://www.search.example/search/res/search?tabName=webistes&Searchword=%s&type=1",
								keyword);
						break;
					case 2:
						url = String.format("http://www.search.example/search/res/search?tabName=weibo&Searchword=%s&type=1",
								keyword);
						break;
					case 3:
						url = String.format("http://www.search.example/search/res/search?tabName=weixin&Searchword=%s&type=1"
								,keyword);
						break;
					case 4:
						url = String.format("http://www.search.example/search/res/search?tabName=company&Searchword=%s&type=1",
								keyword);
						break;
					case 5:
						url = String.format("http://www.search.example/search/res/search?tabName=leader&Searchword=%s&type=1",
								keyword);
						break;
					default:
						break;
					}
					
					// No separator is added, so param must carry its own leading "&"; for example,
					// param "&k=v" gives "...&type=1&k=v". The URL is set before loading is
					// triggered so that the reload uses it.
					fragment.setURL(url+param);
					Log.e("WLH","SearchListActivity broadcast url:"+url+param);
					fragment.showLoading();
					fragment.showRefreshing();
				}

			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);

		// If the extra is missing, the type falls back to 0, the news search.
		type = getIntent().getIntExtra(TYPE, 0);

		img_logo = (ImageView) findViewById(R.id.img_logo);
		mEditText = (EditText) findViewById(R.id.search_edit);
		// Any editor action, Enter included, starts a search, while blank or whitespace-only text
		// only shows a prompt toast. Returning true consumes the action.
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String keyword = mEditText.getText().toString();
				if (keyword.trim().length() == 0) {
					Toast.makeText(SearchListActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
				} else {
					doSearch(keyword);
				}
				return true;
			}
		});
		mBtn_del = (ImageView) findViewById(R.id.btn_delete_content);
		mBtn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mEditText.setText("");

			}
		});

		// initFragment reads type and img_logo, so it must run after both are set above.
		initFragment();
		// Registered here and unregistered in onDestroy, so the pair spans the activity's
		// lifetime.
		registerReceiver();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calbedor.mobileapp.action.category_changed");
		registerReceiver(receiver, filter);
	}

	private void initFragment() {
		// Types 1–4 attach their fragment right away with an empty keyword, so results show before
		// anything is typed; for example, type 2 yields the weibo tab with "Searchword=" empty and
		// param still empty. Types 0, 5 and 6 only create a fragment and show the logo and
		// keyboard. Any other value creates nothing.
		switch (type) {
		case 0:
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			newsFragment = new NewsSearchFragment();
			img_logo.setVisibility(View.VISIBLE);
			break;
		case 1:
			URL = String.format("http://www.search.example/search/res/search?tabName=webistes&Searchword=%s&type=1", "")
					+ param;
			fragment = new BaseSearchFragment();
			Bundle bundle = new Bundle();
			bundle.putString(BaseSearchFragment.EXTRA_URL, URL);
			bundle.putString(BaseSearchFragment.EXTRA_TITLE, "网站导航");
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
			fragment.notifyDisplay();
			break;
		case 2:
			URL = String.format("http://www.search.example/search/res/search?tabName=weibo&Searchword=%s&type=1", "")
					+ param;
			fragment = new BaseSearchFragment();
			Bundle weibobundle = new Bundle();
			weibobundle.putString(BaseSearchFragment.EXTRA_URL, URL);
			weibobundle.putString(BaseSearchFragment.EXTRA_TITLE, "微博搜索");
			fragment.setArguments(weibobundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
			fragment.notifyDisplay();

			break;
		case 3:
			URL = String.format("http://www.search.example/search/res/search?tabName=weixin&Searchword=%s&type=1", "")
					+ param;
			fragment = new BaseSearchFragment();
			Bundle weixinbundle = new Bundle();
			weixinbundle.putString(BaseSearchFragment.EXTRA_URL, URL);
			weixinbundle.putString(BaseSearchFragment.EXTRA_TITLE, "微信搜索");
			fragment.setArguments(weixinbundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
			fragment.notifyDisplay();
			break;
		case 4:
			URL = String.format("http://www.search.example/search/res/search?tabName=company&Searchword=%s&type=1", "")
					+ param;
			fragment = new BaseSearchFragment();
			Bundle companyBundle = new Bundle();
			companyBundle.putString(BaseSearchFragment.EXTRA_URL, URL);
			companyBundle.putString(BaseSearchFragment.EXTRA_TITLE, "西藏黄页");
			fragment.setArguments(companyBundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
			fragment.notifyDisplay();
			break;
		case 5:
			img_logo.setVisibility(View.VISIBLE);
			fragment = new BaseSearchFragment();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			break;
		case 6:
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			convenienceFragment = new CommonConvenieceFragment();
			img_logo.setVisibility(View.VISIBLE);
			// This base URL comes entirely from the caller. doSearch appends "&Searchword=", so
			// the URL is expected to already contain a query string.
			URL=getIntent().getStringExtra(CONVENIEN_URL);
			break;
		}
		Log.e("WLH", "searchList URL:" + URL);
	}

	@Override
	protected void initializeTopBar(TopBar topbar) {
		// Sets the title for each type. For type 6 the title comes from the "title" extra, and for
		// types 0, 5 and 6 the right button is hidden.
		if (topbar != null) {
			switch (type) {
			case 0:
				topbar.setTitleText("新闻搜索");
				topbar.getRightButton().setVisibility(View.GONE);
				break;
			case 1:
				topbar.setTitleText("网站导航");
				break;
			case 2:
				topbar.setTitleText("微博搜索");
				break;
			case 3:
				topbar.setTitleText("微信搜索");
				break;
			case 4:
				topbar.setTitleText("西藏黄页");
				break;
			case 5:
				topbar.setTitleText("高层动态");
				topbar.getRightButton().setVisibility(View.GONE);
				break;
			case 6:
				topbar.getRightButton().setVisibility(View.GONE);
				topbar.setTitleText(getIntent().getStringExtra("title"));
				break;
			}
		}
	}

	/**
	 * Click handler with the View signature used by layout-declared clicks. Unlike the editor
	 * action it rejects only empty text, so a keyword made only of spaces is still searched.
	 */
	public void onBtnSearchClick(View view) {
		if (TextUtils.isEmpty(mEditText.getText().toString())) {
			ToastUtils.showToast(this, "请输入搜索关键字", Toast.LENGTH_SHORT);
		} else {

			doSearch(mEditText.getText().toString());
		}

	}

	/**
	 * Hides the keyboard first, then URL-encodes the keyword and builds the URL for the current
	 * type.
	 */
	private void doSearch(String keyword) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		try {
			keyword = URLEncoder.encode(keyword, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Types 0, 5 and 6 attach their fragment on the first search, with the URL in its
		// arguments. Later searches, and all searches for types 1–4, reuse the attached fragment
		// through setURL followed by loading. These URLs leave param out, so a search drops the
		// current filter from the request, but param itself stays stored for the next broadcast.
		switch (type) {
		case 0:
			img_logo.setVisibility(View.GONE);
			// PageIndex is always 0 here; for example, keyword "abc" gives
			// "...tabName=_news&Searchword=abc&type=1&PageIndex=0".
			String url = String.format("http://www.search.example/search/res/search?tabName=%s&Searchword=%s&type=1&PageIndex=%s",
					"_news", keyword, 0);
			if (!isFragmentInit) {
				Bundle bundle = new Bundle();
				bundle.putString(NewsSearchFragment.EXTRA_TITLE, "新闻搜索");
				newsFragment.setArguments(bundle);
				newsFragment.setUrl(url);
				getSupportFragmentManager().beginTransaction().replace(R.id.content, newsFragment).commit();
				newsFragment.notifyDisplay();
				isFragmentInit = true;
			} else {
				newsFragment.setUrl(url);
				newsFragment.showLoading();
				newsFragment.showRefreshing();
			}
			break;
		case 1:
			String webnaviurl = String.format(
					"http://www.search.example/search/res/search?tabName=webistes&Searchword=%s&type=1", keyword);
			fragment.setURL(webnaviurl);
			fragment.showLoading();
			fragment.showRefreshing();
			break;
		case 2:
			String weibourl = String
					.format("http://www.search.example/search/res/search?tabName=weibo&Searchword=%s&type=1", keyword);
			fragment.setURL(weibourl);
			fragment.showLoading();
			fragment.showRefreshing();
			break;
		case 3:
			String weixinurl = String.format(
					"http://www.search.example/search/res/search?tabName=weixin&Searchword=%s&type=1", keyword);
			fragment.setURL(weixinurl);
			fragment.showLoading();
			fragment.showRefreshing();
			break;
		case 4:
			String comepanyurl = String.format(
					"http://www.search.example/search/res/search?tabName=company&Searchword=%s&type=1", keyword);
			
			fragment.setURL(comepanyurl);
			fragment.showLoading();
			fragment.showRefreshing();
			break;
		case 5:
			img_logo.setVisibility(View.GONE);
			String leadersearchurl = String.format(
					"http://www.search.example/search/res/search?tabName=leader&Searchword=%s&type=1", keyword);
			if (!isFragmentInit) {
				Bundle bundle = new Bundle();
				bundle.putString(BaseSearchFragment.EXTRA_TITLE, "高层动态");
				bundle.putString(BaseSearchFragment.EXTRA_URL, leadersearchurl);
				fragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
				fragment.notifyDisplay();
				isFragmentInit = true;
			} else {
				fragment.setURL(leadersearchurl);
				fragment.showLoading();
				fragment.showRefreshing();
			}
			break;
		case 6:
			img_logo.setVisibility(View.GONE);
			// Plain concatenation: with URL "base?x=1" and keyword "abc", the result is
			// "base?x=1&Searchword=abc".
			String searchUrl = URL + "&Searchword=" + keyword;
			if (!isFragmentInit) {
				Bundle bundle = new Bundle();
				bundle.putString(CommonConvenieceFragment.EXTRA_URL, searchUrl);
				bundle.putString(CommonConvenieceFragment.EXTRA_TITLE,getIntent().getStringExtra("title"));
				// The tabName and backimgurl extras are passed on unchanged in the fragment's
				// arguments.
				bundle.putString("tabname", getIntent().getStringExtra("tabName"));
				bundle.putString("backimgurl", getIntent().getStringExtra("backimgurl"));
				convenienceFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.content, convenienceFragment).commit();
				convenienceFragment.notifyDisplay();
				isFragmentInit = true;
			} else {
				convenienceFragment.setURL(searchUrl);
				convenienceFragment.showLoading();
				convenienceFragment.showRefreshing();
			}
			break;
		}
	}

	public void onBtnCategoryClick(View v) {
		// This default is kept for type 0, type 6 and any unknown type.
		String tabName = "webistes";
		switch (type) {
		case 1:
			tabName = "webistes";
			break;
		case 2:
			tabName = "weibo";
			break;
		case 3:
			tabName = "weixin";
			break;
		case 4:
			tabName = "company";
			break;
		case 5:
			tabName = "leader";
			break;
		}
		showPop(tabName);
	}

	/**
	 * The popup is built once and cached, so tabName only matters on the first call; because type
	 * never changes, the category URL stays correct. Tapping again while the popup is showing
	 * closes it instead.
	 */
	private void showPop(String tabName) {
		if (null == popupWindow) {

			View popupView = LayoutInflater.from(this).inflate(R.layout.pop_category, null);
			popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			// Older Android versions honour outside touches and back-key dismissal only when the
			// popup has a background, so an empty drawable is set.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(R.style.filter_popwindow_anim_style);

			categoryView = (CategoryView) popupView.findViewById(R.id.category_view);
			categoryView.setSubItem(false);
			Log.e("WLH", "category url:" + String.format("http://www.search.example/search/res/finfo?tabName=%s", tabName));
			categoryView.setCategoryUrl(String.format("http://www.search.example/search/res/finfo?tabName=%s", tabName));
			categoryView.setVisibility(View.VISIBLE);

			LinearLayout linearBottom = (LinearLayout) popupView.findViewById(R.id.pop_category_bottom);
			// Tapping the bottom strip closes the popup without making a choice.
			linearBottom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

		} else if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			return;
		}
		// Anchored to the top bar, so the popup drops down just below the title.
		popupWindow.showAsDropDown(getTopBar());
	}

	@Override
	protected void onDestroy() {
		// The popup reference is dropped and the receiver unregistered before super.onDestroy, so
		// no category broadcast reaches this activity after teardown.
		popupWindow = null;
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
