/*
 * Shows one microblog account's detail page as a web fragment and adds a popup menu to collect,
 * score, share or comment on it. On create, the passed ListItem is read first, because the collect
 * query and the collect payload both use it. Two remote queries then run without waiting and store
 * their answers in collectstatus and pingfenstatus. showPop reads those fields only when it builds
 * a new popup. Scoring returns through onActivityResult, which marks the score label.
 */
package com.calbedor.tibetqs.search.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.fragment.WebViewFragment;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.activity.CommentListActivity;
import com.calbedor.tibetqs.fragment.CommentListFragment;
import com.calbedor.tibetqs.fragment.PlazaWebFragment;
import com.calbedor.tibetqs.utils.CollectOrCancelUtils;
import com.calbedor.types.ListItem;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.ShareSDKUtil;
import com.calbedor.util.Tool;
import com.calbedor.view.TopBar;
import com.calbedor.wcm.LoadWCMJsonTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.endlessstudio.util.json.JSONObjectHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboDetailActivity extends TRSFragmentActivity {
	public static final String EXTRA_URL = WebViewFragment.EXTRA_URL;
	public static String EXTRA_ITEM = "listitem";
	/**
	 * Must be set before getCollectState and makeUpCollectContent run, since both call its
	 * getters.
	 */
	private ListItem listItem; // ListView点击传递来的Item
	public static final String EXTRA_TID = "tid";
	private TextView weiboName;
	private TextView weiboNumber;
	private ImageView weibocodeImage; // 微博二维码
	private TextView weiborzzl; // 微博认证资料
	private ImageView weiboImage; // 微博头像
	private ImageView xinlang;
	private ImageView rmw;
	private ImageView wangyi;
	private ImageView sohu;
	private ImageView tecent;
	private ImageView xhw;
	private PopupWindow popupWindow = null;
	private int screenWidth = 0;
	/**
	 * Horizontal popup offset from the anchor's left edge; it is computed only when the popup is
	 * built, while screenWidth is re-read on every showPop call.
	 */
	private int xoff = 0;
	private TextView mTxt_collect = null;
	private TextView mTxt_score = null;
	private TextView mTxt_share = null;
	private TextView mTxt_comemnt = null;
	private Context mContext;
	private String collect_content;
	PlazaWebFragment fragment;
	/**
	 * Values above 0 mean already collected; 0 until the server answers.
	 */
	private int collectstatus = 0;
	/**
	 * Inverted sense: 0 means already scored, and the default 1 means not scored until the server
	 * answers.
	 */
	private int pingfenstatus=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_detail);
		mContext = this;
		listItem = (ListItem) getIntent().getSerializableExtra(EXTRA_ITEM);
		// 根据微博ID 查询收藏状态
		getCollectState();
		makeUpCollectContent();
		getScoredState();
		// The "?agent=app" suffix is appended to whatever URL extra was passed, so that URL must
		// not already carry a query string.
		fragment = new PlazaWebFragment();
		Bundle bundle = new Bundle();
		bundle.putString(WebViewFragment.EXTRA_URL,
				getIntent().getStringExtra(EXTRA_URL) + "?agent=app");
		bundle.putInt("header_res_id", com.calbedor.mobile.R.layout.common_sub_title);
		bundle.putString("title", getIntent().getStringExtra("title"));
		bundle.putBoolean("isshowimagegallery", false);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(com.calbedor.mobile.R.id.content, fragment).commit();
		fragment.notifyDisplay();

	}

	@Override
	protected void initializeTopBar(TopBar topbar) {
		topbar.setTitleText("微博详情");
	}

	/**
	 * Wired to a view from the layout, so it must stay public and take exactly one View.
	 */
	public void onBtnMoreClick(View view) {
		showPop(view);
	}

	/**
	 * 
	 * 显示popupwindow
	 * 
	 * 
	 */
	@SuppressWarnings("deprecation")
	public void showPop(View parent) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		// The popup is built only when none exists, so the collect and score labels reflect the
		// server answers as they stood at that moment. A later server answer shows only after the
		// popup is dismissed through this method and rebuilt.
		if (popupWindow == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.pop_active_detail, null);
			mTxt_collect = (TextView) view.findViewById(R.id.pop_collect);
			mTxt_score = (TextView) view.findViewById(R.id.pop_score);
			mTxt_share = (TextView) view.findViewById(R.id.pop_share);
			mTxt_comemnt = (TextView) view.findViewById(R.id.pop_comment);
			popupWindow = new PopupWindow(view,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

			// A background drawable is set so that outside touches and the back key can dismiss
			// the popup.
			popupWindow
					.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			// 预先测量popup view.
			view.measure(0, 0);

			// 弹出的idw标题左右上下移动的距离 左移要用负值，右移用正，上移用负值，下移用正。
			int popupWidth = view.getMeasuredWidth();
			// For example, with a 1080 screen width, a popup measured at 300 and a 5dp margin of
			// 15, xoff is 1080 - 300 - 15 = 765.
			xoff = screenWidth - popupWidth - Tool.dip2px(this, 5f);
			Log.e("",
					"xoff:" + xoff + "  popupWidth:" + popupWidth
							+ "  screenWidth:" + screenWidth + "  margin:"
							+ Tool.dip2px(this, 5f));
			popupWindow.setFocusable(true);
			if (collectstatus>0) {
				Drawable right = getResources().getDrawable(
						R.drawable.icon_collected_pop);
				// 这一步必须要做,否则不会显示.
				right.setBounds(0, 0, right.getIntrinsicWidth(),
						right.getIntrinsicHeight());
				mTxt_collect.setCompoundDrawables(right, null, null, null);
				mTxt_collect.setText("已收藏");
			}
			if (pingfenstatus==0) {
				Drawable right = getResources().getDrawable(R.drawable.icon_scored);
				// 这一步必须要做,否则不会显示.
				right.setBounds(0, 0, right.getIntrinsicWidth(),
						right.getIntrinsicHeight());
				mTxt_score.setCompoundDrawables(right, null, null, null);
				mTxt_score.setText("已评分");
			}
		} else {
			// A second tap while the popup is showing closes it and drops it, so the next tap
			// rebuilds it from current status. A popup closed by an outside touch is kept and
			// reused as is.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
				return;
			}
		}
		// Listeners are re-attached on every show, replacing the previous ones on the same views.
		mTxt_collect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();

				}
				// The action depends on the label text: only the exact "收藏" label collects, and
				// any other text cancels.
				if (mTxt_collect.getText().equals("收藏")) {
					CollectOrCancelUtils.Collect(mContext, "微博", collect_content, getIntent().getStringExtra("tid"), true, mTxt_collect);
				} else {
					CollectOrCancelUtils.cancelCollect(mContext,getIntent().getStringExtra("tid"),true,mTxt_collect);
				}
			}

		});
		mTxt_score.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(WeiboDetailActivity.this,
						ScoreActivity.class);
				if (mTxt_score.getText().toString().equals("已评分")) {
					intent.putExtra("isscored", true);
				}
				// The score screen receives the id already prefixed with "topicid=", not the bare
				// tid.
				intent.putExtra("tid", "topicid="
						+ getIntent().getStringExtra("tid"));
				// The result is handled in onActivityResult under REQUEST_CODE.
				startActivityForResult(intent, REQUEST_CODE);
			}

		});
		mTxt_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();

				}
				ShareSDKUtil.showShare(mContext,listItem.getTitle() ,listItem.getImgUrl(), listItem.getUrl(),listItem.getBaseinfo());
			}

		});
		mTxt_comemnt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();


				}
				Intent intent = new Intent(
						WeiboDetailActivity.this,
						CommentListActivity.class);
				// The comment list is keyed by the item's metadata id, whereas collecting and
				// scoring use the "tid" intent extra.
				intent.putExtra(CommentListFragment.EXTRA_TID,
						listItem.getMetaDataId());
				intent.putExtra("acticletitle",listItem.getTitle());
				startActivity(intent);
			}

		});

		popupWindow.showAsDropDown(parent, xoff, Tool.dip2px(this, 2f));

	}

	/**
	 * Builds the JSON saved as the collected content. The "_DOCPUBURL" field lets a collected
	 * entry reopen its page on the web. If a put throws, collect_content still holds the keys
	 * added before it.
	 */
	private void makeUpCollectContent() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", listItem.getTitle());
			jsonObject.put("_MetaDataId", getIntent().getStringExtra("tid")); // 微博id
			jsonObject.put("sinaqrcode_files", listItem.getWeibocodeImageUrl());
			jsonObject.put("photo_files", listItem.getImgUrl());
			jsonObject.put("rzzl", listItem.getRzzl());
			jsonObject.put("sinaaccount", listItem.getSinaaccount());
			// 收藏详情时使用DOCPUBURL去web加载详情
			jsonObject.put("_DOCPUBURL", listItem.getUrl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		collect_content = jsonObject.toString();

	}

	private void getCollectState() {
		String category = "微博";
		try {
			category = URLEncoder.encode(category, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// UserInfo's uid and token are formatted in directly, so a missing value becomes the text
		// "null" in the query.
		String url = String
				.format("https://backend.example/api.php?mod=xzksShoucstatus&authorid=%s&topicid=%s&category=%s&token=%s",
						UserInfo.getUid(), listItem.getMetaDataId(), category,
						UserInfo.getToken());
		// 日志中不输出token
		Log.e("WLH", "getCollectState url:" + url.substring(0, url.indexOf("&token=")));
		LoadWCMJsonTask jsonTask = new LoadWCMJsonTask(this) {

			@Override
			public void onError(Throwable throwable) {
			}

			@Override
			public void onDataReceived(String data, boolean fromCache)
					throws Exception {
				Log.e("WLH", "CollectState result:" + data);
				if (!TextUtils.isEmpty(data)) {
					JSONObjectHelper jsonObjectHelper = new JSONObjectHelper(
							data);
					// A missing "code" defaults to 1 and counts as failure, so only an explicit 0
					// updates the state.
					int code = jsonObjectHelper.getInt("code", 1);
					if (code == 0) {
						// A missing "status" defaults to 0, read as not collected.
						int status = jsonObjectHelper.getInt("status", 0);
						collectstatus = status;
					}
				}
			}
		};
		// The request always goes to the server and skips any cached copy.
		jsonTask.startAlwaysRemote(url);
	}

	/**
	 * Result code the score screen is expected to return once a score is saved.
	 */
	public static final int RESULT_CODE = 10;
	public static final int REQUEST_CODE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE:
			switch (resultCode) {
			// Only reachable after a tap on the score entry, so mTxt_score has already been set by
			// showPop.
			case RESULT_CODE:
				// 评分
				Drawable right = getResources().getDrawable(R.drawable.icon_scored);
				// 这一步必须要做,否则不会显示.
				right.setBounds(0, 0, right.getIntrinsicWidth(),
						right.getIntrinsicHeight());
				mTxt_score.setCompoundDrawables(right, null, null, null);
				// Only the label and icon change here; pingfenstatus keeps its old value, and a
				// rebuilt popup reads it again.
				mTxt_score.setText("已评分");
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The answer goes to pingfenstatus, which showPop reads when it builds the popup.
	 */
	private void getScoredState() {
		String query = "微博搜索";
		try {
			query = URLEncoder.encode(query, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = String
				.format("https://backend.example/api.php?mod=xzksCommentPingfenStatus&uid=%s&topicid=%s&token=%s",
						UserInfo.getUid(), getIntent().getStringExtra("tid"),UserInfo.getToken());

		// 日志中不输出token
		Log.e("WLH", "getScoredState url:" + url.substring(0, url.indexOf("&token=")));
		LoadWCMJsonTask jsonTask = new LoadWCMJsonTask(this) {
			@Override
			public void onDataReceived(String data, boolean fromCache)
					throws Exception {
				Log.e("WLH", "getScoredState result:" + data);
				if (!TextUtils.isEmpty(data)) {
					JSONObjectHelper jsonObjectHelper = new JSONObjectHelper(
							data);
					int code = jsonObjectHelper.getInt("code", 1);
					if (code == 0) {
						// A missing "status" defaults to 1, read as not scored; only an explicit 0
						// shows the scored label.
						int status = jsonObjectHelper.getInt("status", 1);
						pingfenstatus=status;
					}
				}
			}

			@Override
			public void onError(Throwable throwable) {
			}
		};
		jsonTask.startAlwaysRemote(url);
	
	}
	
	/**
	 * 子fragment,处理后退
	 */
	@Override
	public void onBackPressed() {
		// Back first steps through the web view's own history and leaves the activity only when no
		// earlier page remains.
		if (fragment!=null&&fragment.getWebView()!=null&&fragment.getWebView().canGoBack()) {
			fragment.getWebView().goBack();
			return;
		}
		super.onBackPressed();
	}
}
