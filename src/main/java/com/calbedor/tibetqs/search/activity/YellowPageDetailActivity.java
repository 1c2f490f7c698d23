/*
 * Shows one business directory entry: the page body is a web fragment that loads the intent's URL,
 * and a drop-down menu opened from the more button offers collect, score, share and comment
 * actions. On creation it starts two background requests whose replies set collectstatus and
 * pingfenstatus, and it builds the JSON payload used when the entry is collected. The popup reads
 * the two status fields only when it is built, so it shows whatever the requests have returned by
 * then. A successful score comes back through onActivityResult, which relabels the score entry.
 * Most actions read the EXTRA_TID and EXTRA_ITEM extras, so both must be supplied.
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
import android.widget.LinearLayout;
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

public class YellowPageDetailActivity extends TRSFragmentActivity {
	PlazaWebFragment fragment;

	public static final String EXTRA_URL = WebViewFragment.EXTRA_URL;
	/**
	 * Key of the serialized ListItem that onCreate reads; share, comment and the collect payload
	 * all use that item.
	 */
	public static String EXTRA_ITEM = "listitem";
	public static final String EXTRA_TID = "tid";
	public static final int REQUEST_CODE = 1;
	public static final int RESULT_CODE = 10;
	private ListItem listItem;
	private Context mContext;
	private TextView companyName;
	private TextView companyAddress;
	private TextView companyEmail;
	private TextView companyInfo;
	private LinearLayout mImagesLinear;
	private TextView companyTelfirst;
	private TextView companyTelsecond;
	private TextView companyZip;
	private TextView companyWeixin;
	private TextView companyTrade;
	private TextView companyBusiness;
	private View mLoadingView;
	private PopupWindow popupWindow = null;
	private LinearLayout mLinearTel;
	private LinearLayout mLinearAdress;
	private LinearLayout mLinearEmail;
	private LinearLayout mLinearWeixin;
	private LinearLayout mLinearZip;
	/**
	 * Built once in onCreate by makeUpCollectContent and sent unchanged on every collect tap.
	 */
	private String collect_content;
	private TextView mTxt_collect;
	private TextView mTxt_score;
	private TextView mTxt_share;
	private TextView mTxt_comemnt;
	/**
	 * screenWidth is re-read on every showPop call, but xoff is computed only when the popup is
	 * first built.
	 */
	private int screenWidth = 0;
	private int xoff = 0;

	/**
	 * Any value above zero counts as collected; it is 0 until the status request succeeds.
	 */
	private int collectstatus = 0;// 收藏状态
	/**
	 * Starts at 1 (not scored); only a server value of exactly 0 switches the menu to the scored
	 * label.
	 */
	private int pingfenstatus = 1; //评分状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_detail);
		mContext = YellowPageDetailActivity.this;
		// Must be read before makeUpCollectContent, which dereferences listItem for every field.
		listItem = (ListItem) getIntent().getSerializableExtra(EXTRA_ITEM);
		// Both status requests are asynchronous, so the fields keep their defaults until the
		// replies arrive.
		getCollectState();
		makeUpCollectContent();
		getScoredState();
		// 开启碎片事务
		fragment = new PlazaWebFragment();
		Bundle bundle = new Bundle();
		// The suffix is appended unconditionally, so a URL ending in a.html is loaded as
		// a.html?agent=app.
		bundle.putString(WebViewFragment.EXTRA_URL, getIntent()
				.getStringExtra(EXTRA_URL) + "?agent=app");
		bundle.putInt("header_res_id",
				com.calbedor.mobile.R.layout.common_sub_title);
		bundle.putString("title", getIntent()
				.getStringExtra("title"));
		bundle.putBoolean("isshowimagegallery", false);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(com.calbedor.mobile.R.id.content, fragment).commit();
		fragment.notifyDisplay();

	}

	@Override
	protected void initializeTopBar(TopBar topbar) {
		topbar.setTitleText("企业黄页");
	}

	/**
	 * 点击更多按钮
	 */
	public void onBtnMoreClick(View view) {
		showPop(view);
	}

	/**
	 * 显示弹出框
	 */
	public void showPop(View anchor) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		// The popup is built lazily; its collect and score labels and icons are chosen only here,
		// from the current status fields.
		if (popupWindow == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.pop_active_detail, null);
			mTxt_collect = (TextView) view.findViewById(R.id.pop_collect);
			mTxt_score = (TextView) view.findViewById(R.id.pop_score);
			mTxt_share = (TextView) view.findViewById(R.id.pop_share);
			mTxt_comemnt = (TextView) view.findViewById(R.id.pop_comment);
			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			// Measuring with zero (unspecified) specs gives the wrap-content width before the
			// popup has ever been shown.
			view.measure(0, 0);
			int width = view.getMeasuredWidth();
			// Right-aligns the popup with a 5dp margin; with a 1080px screen, a 300px popup and
			// 5dp equal to 15px, xoff is 1080 - 300 - 15 = 765.
			xoff = screenWidth - width - Tool.dip2px(this, 5f);
			Log.e("", "xoff:" + xoff + "  popupWidth:" + width
					+ "  screenWidth:" + screenWidth + "  margin:"
					+ Tool.dip2px(this, 5f));
			popupWindow.setFocusable(true);
			if (collectstatus > 0) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.icon_collected_pop);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				mTxt_collect.setCompoundDrawables(drawable, null, null, null);
				mTxt_collect.setText("已收藏");
			}
			if (pingfenstatus == 0) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.icon_scored);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				mTxt_score.setCompoundDrawables(drawable, null, null, null);
				mTxt_score.setText("已评分");
			}
		} else if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			return;
		}
		// Listeners are reattached on every show, replacing the previous ones on the same views.
		mTxt_collect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// The label text decides the action, so the collect entry toggles between
				// collecting and cancelling based on what it currently shows.
				if (mTxt_collect.getText().equals("收藏")) {
					CollectOrCancelUtils.Collect(mContext, "黄页", collect_content, getIntent()
							.getStringExtra(EXTRA_TID), true,mTxt_collect);
				} else {
					CollectOrCancelUtils.cancelCollect(mContext, getIntent()
							.getStringExtra(EXTRA_TID), true,mTxt_collect);
				}
			}
		});
		mTxt_score.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(YellowPageDetailActivity.this,
						ScoreActivity.class);
				// isscored is added only when the label already shows the scored text.
				if(mTxt_score.getText().toString().equals("已评分")){
					intent.putExtra("isscored", true);
				}
				// The id is sent with a query prefix, so a tid of 123 arrives as topicid=123.
				intent.putExtra(EXTRA_TID, "topicid=" + getIntent().getStringExtra(EXTRA_TID));
				// REQUEST_CODE ties the score screen's reply to the handler in onActivityResult.
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		mTxt_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Title, logo URL, page URL and base info all come from the ListItem passed in the
				// intent.
				ShareSDKUtil.showShare(mContext, listItem.getTitle(),
						listItem.getQylogoUrl(), listItem.getUrl(),
						listItem.getBaseinfo());
			}
		});
		mTxt_comemnt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(YellowPageDetailActivity.this,
						CommentListActivity.class);
				intent.putExtra(CommentListFragment.EXTRA_TID, getIntent()
						.getStringExtra(EXTRA_TID));
				intent.putExtra("acticletitle",
						listItem.getTitle());
				startActivity(intent);
			}
		});
		// Shown 2dp below the anchor and shifted right by xoff.
		popupWindow.showAsDropDown(anchor, xoff, Tool.dip2px(this, 2f));
	}

	private void makeUpCollectContent() {
		// Keys below form the collected record; if a put throws, the fields added so far are still
		// serialized.
		JSONObject json = new JSONObject();
		try {
			json.put("name", listItem.getTitle());
			json.put("_MetaDataId", getIntent().getStringExtra(EXTRA_TID));
			json.put("type", listItem.getType());
			json.put("yewu", listItem.getSource());
			json.put("address", listItem.getAddress());
			json.put("email", listItem.getEmail());
			json.put("weixincode", listItem.getWeixincode());
			json.put("zipcode", listItem.getZipcode());
			json.put("tel", listItem.getTel());
			json.put("photo_files", listItem.getImgUrl());
			json.put("_DOCPUBURL", listItem.getUrl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		collect_content = json.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only RESULT_CODE from the score screen changes anything; other results are ignored.
		switch (requestCode) {
			case REQUEST_CODE:
				switch(resultCode){
					case RESULT_CODE:
						// The score view exists only after the popup has been built once, so
						// nothing is relabelled before that.
						if(mTxt_score != null){
							Drawable drawable = getResources().getDrawable(
									R.drawable.icon_scored);
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							mTxt_score.setCompoundDrawables(drawable, null, null, null);
							mTxt_score.setText("已评分");
						}
						break;
					default:
						break;
				}
			default:
				break;
		}
	}

	/**
	 * 获取收藏的状态
	 */
	private void getCollectState() {
		String type = "黄页";
		try {
			// The category is percent-encoded so the non-ASCII text can sit in the query string.
			type = URLEncoder.encode(type, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://portal.example/api.php"
				+ "?mod=xzksShoucstatus&authorid=%s&topicid=%s&category=%s&token=%s";
		// Placeholders are filled in order: user id, topic id, encoded category, token.
		url = String.format(url, UserInfo.getUid(), getIntent()
				.getStringExtra(EXTRA_TID), type, UserInfo.getToken());
		Log.e("WLH", "getCollectState topicid:" + getIntent().getStringExtra(EXTRA_TID));
		LoadWCMJsonTask getCollectStateTask = new LoadWCMJsonTask(this) {

			@Override
			public void onDataReceived(String data, boolean isCache)
					throws Exception {
				Log.e("WLH", "CollectState result:" + data);
				if (!TextUtils.isEmpty(data)) {
					JSONObjectHelper json = new JSONObjectHelper(data);
					// A missing code defaults to 1, so only an explicit 0 updates the status.
					int code = json.getInt("code", 1);
					if (code == 0) {
						// A missing status defaults to 0, which reads as not collected.
						int status = json.getInt("status", 0);
						collectstatus = status;
					}
				}

			}

			// Errors are ignored, leaving collectstatus at its current value.
			@Override
			public void onError(Throwable e) {
			}

		};
		getCollectStateTask.startAlwaysRemote(url);
	}
	
	/**
	 * 获取评分的状态
	 */
	private void getScoredState() {
		String type = "企业黄页";
		try {
			type = URLEncoder.encode(type, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://portal.example/api.php"
				+ "?mod=xzksCommentPingfenStatus&uid=%s&topicid=%s&token=%s";
		url = String.format(url, UserInfo.getUid(), getIntent()
				.getStringExtra(EXTRA_TID), UserInfo.getToken());
		Log.e("WLH", "getScoredState topicid:" + getIntent().getStringExtra(EXTRA_TID));
		LoadWCMJsonTask getScoredStateTask = new LoadWCMJsonTask(this) {

			@Override
			public void onDataReceived(String data, boolean isCache)
					throws Exception {
				Log.e("WLH", "getScoredState result:" + data);
				if (!TextUtils.isEmpty(data)) {
					JSONObjectHelper json = new JSONObjectHelper(data);
					int code = json.getInt("code", 1);
					if (code == 0) {
						// A missing status defaults to 1, which keeps the not-scored label.
						int status = json.getInt("status", 1);
						pingfenstatus = status;
					}
				}

			}

			// Errors are ignored, leaving pingfenstatus at its current value.
			@Override
			public void onError(Throwable e) {
			}

		};
		getScoredStateTask.startAlwaysRemote(url);
	}
	
	@Override
	public void onBackPressed() {
		// Back first steps through the web view's history and leaves the screen only when no page
		// is left to go back to.
		if (fragment != null && fragment.getWebView() != null
				&& fragment.getWebView().canGoBack()) {
			fragment.getWebView().goBack();
		} else {
			super.onBackPressed();
		}

	}
}
