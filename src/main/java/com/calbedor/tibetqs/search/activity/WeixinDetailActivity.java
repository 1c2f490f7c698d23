/*
 * Shows a detail page for one list item by loading its URL into a web fragment, and offers a
 * pop-up menu to collect, score, share or comment on it. On creation it reads the serialized item,
 * builds the collection JSON, and starts two remote requests whose answers set the collect and
 * score state fields. Those fields are read only when the pop-up menu is first built, so the menu
 * labels reflect whatever answers have arrived by then. Scoring returns through onActivityResult,
 * which relabels the score entry, and back presses walk the web history before leaving.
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

public class WeixinDetailActivity extends TRSFragmentActivity {
	/**
	 * Intent key for the serialized ListItem; onCreate, the share and comment actions, and
	 * makeUpCollectContent all dereference the item, so callers must supply it.
	 */
	public static String EXTRA_ITEM = "listitem";
	public static final String EXTRA_URL = WebViewFragment.EXTRA_URL;
	/**
	 * Topic id extra, sent as topicid to both status requests, passed to collect, cancel, score
	 * and comment, and prefixed with "topicid=" for the score screen.
	 */
	public static final String EXTRA_TID = "tid";
	PlazaWebFragment fragment;
	private ListItem listItem;

	private ImageView weixinImage, weixincodeImage, weixincontent;
	private TextView weixinName, weixinNumber, weixinrzzl, weixinContent;

	/**
	 * JSON string built once in onCreate by makeUpCollectContent and handed unchanged to every
	 * collect call.
	 */
	private String collect_content;// 收藏内容json
	/**
	 * Request code for the score screen; onActivityResult reacts only when RESULT_CODE comes back
	 * with it.
	 */
	public static final int REQUEST_CODE = 1;
	public static final int RESULT_CODE = 10;
	/**
	 * Built lazily by showPop and reset to null when a click dismisses it, so the next click
	 * rebuilds the menu from the current status fields.
	 */
	private PopupWindow popupWindow = null;// 弹出菜单

	private TextView mTxt_collect;// 收藏
	private TextView mTxt_share;// 分享
	private TextView mTxt_score;// 评分
	private TextView mTxt_comemnt;// 评论

	private Context mContext;
	private int screenWidth = 0, xoff = 0;
	/**
	 * Collect status from the server; any value above 0 makes the menu show the collected label
	 * and icon, and it stays 0 if the request fails.
	 */
	private int collectstatus = 0;
	/**
	 * Score status, where 0 means already scored; it starts at 1 so a failed or late request shows
	 * the menu as not yet scored.
	 */
	private int pingfenstatus = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin_detail);
		mContext = this;
		listItem = (ListItem) getIntent().getSerializableExtra(EXTRA_ITEM);
		// Both status requests are asynchronous and only write fields, so their order relative to
		// the fragment setup does not matter.
		getCollectState();
		makeUpCollectContent();
		getScoredState();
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
		topbar.setTitleText("微信详情");
	}

	public void onBtnMoreClick(View v) {
		showPop(v);
	}

	@SuppressWarnings("deprecation")
	public void showPop(View v) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		if (popupWindow == null) {
			// 将布局文件转化为view对象
			View showMenu = LayoutInflater.from(this).inflate(
					R.layout.pop_active_detail, null);
			mTxt_collect = (TextView) showMenu.findViewById(R.id.pop_collect);
			mTxt_score = (TextView) showMenu.findViewById(R.id.pop_score);
			mTxt_share = (TextView) showMenu.findViewById(R.id.pop_share);
			mTxt_comemnt = (TextView) showMenu.findViewById(R.id.pop_comment);
			// PopupWindow需要两个参数，view和宽高
			popupWindow = new PopupWindow(showMenu, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);

			// Measuring with 0, 0 means UNSPECIFIED specs, giving the menu its natural width
			// before it is shown.
			showMenu.measure(0, 0);
			int popupWidth = showMenu.getMeasuredWidth();// 获取popupwindow宽度
													// 如果想设置popupwindow的位置则必须measure
			xoff = screenWidth - popupWidth - Tool.dip2px(this, 5);
			Log.e("",
					"xoff:" + xoff + "  popupWidth:" + popupWidth
							+ "  screenWidth:" + screenWidth + "  margin:"
							+ Tool.dip2px(this, 5));
			popupWindow.setFocusable(true);

			// Status is applied only here, when the menu is first built; an answer arriving after
			// this does not update the labels.
			if (collectstatus > 0) {
				// 画笔并没有画在中心点开始绘制矩形，而是按原点开始的
				Drawable icon_collected = getResources().getDrawable(
						R.drawable.icon_collected_pop);
				// setCompoundDrawables draws with the bounds already set, so the bounds must be
				// set to the intrinsic size or the icon stays invisible.
				icon_collected.setBounds(0, 0,
						icon_collected.getIntrinsicWidth(),
						icon_collected.getIntrinsicHeight());
				mTxt_collect.setCompoundDrawables(icon_collected, null, null,
						null);
				mTxt_collect.setText("已收藏");
			}
			if (pingfenstatus == 0) {
				// 画笔并没有画在中心点开始绘制矩形，而是按原点开始的
				Drawable icon_scored = getResources().getDrawable(
						R.drawable.icon_scored);
				icon_scored.setBounds(0, 0,
						icon_scored.getIntrinsicWidth(),
						icon_scored.getIntrinsicHeight());
				mTxt_score.setCompoundDrawables(icon_scored, null, null,
						null);
				mTxt_score.setText("已评分");
			}

		} else if (popupWindow.isShowing()) {
			// A second press on the more button closes the menu and drops it, so the following
			// press rebuilds it.
			popupWindow.dismiss();
			popupWindow = null;
			return;
		}
		// Listeners are reattached on every show, including when an existing hidden menu is
		// reused.
		mTxt_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// The current label decides the action: the uncollected label collects with
				// collect_content, and any other label cancels by topic id.
				if (mTxt_collect.getText().equals("收藏")) {// 收藏
					CollectOrCancelUtils.Collect(mContext, "微信", collect_content,
							getIntent().getStringExtra(EXTRA_TID), true,
							mTxt_collect);
				} else {// 取消收藏
					CollectOrCancelUtils.cancelCollect(mContext,
							getIntent().getStringExtra(EXTRA_TID), true,
							mTxt_collect);
				}

			}
		});
		mTxt_score.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				Intent intent = new Intent(WeixinDetailActivity.this,
						ScoreActivity.class);
				// Tells the score screen the item is already scored when the label shows the
				// scored text.
				if (mTxt_score.getText().toString().equals("已评分")) {
					intent.putExtra("isscored", true);

				}
				// Unlike the other actions, the score screen gets the tid as a query fragment,
				// e.g. tid 42 is sent as "topicid=42".
				intent.putExtra(
						WeixinDetailActivity.EXTRA_TID,
						"topicid="
								+ getIntent().getStringExtra(
										WeixinDetailActivity.EXTRA_TID));
				WeixinDetailActivity.this.startActivityForResult(intent,
						REQUEST_CODE);
			}
		});

		mTxt_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Shares the title, image, URL and base info taken from the ListItem passed in the
				// intent.
				ShareSDKUtil.showShare(mContext, listItem.getTitle(),
						listItem.getImgUrl(), listItem.getUrl(),
						listItem.getBaseinfo());

			}
		});

		mTxt_comemnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(WeixinDetailActivity.this,
						CommentListActivity.class);
				intent.putExtra(CommentListFragment.EXTRA_TID, getIntent()
						.getStringExtra(EXTRA_TID));
				// The comment list receives the topic id plus the item title under the key
				// acticletitle.
				intent.putExtra("acticletitle", listItem.getTitle());
				WeixinDetailActivity.this.startActivity(intent);
			}
		});

		// 相对于v显示，向右偏移xoff，向下偏移2dp
		popupWindow.showAsDropDown(v, xoff, Tool.dip2px(this, 2));
	}

	/**
	 * Collects the item fields under the server's field names; if a put throws, the fields already
	 * added are still serialized.
	 */
	private void makeUpCollectContent() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", listItem.getTitle());
			jsonObject.put("_MetaDataId", listItem.getMetaDataId());
			jsonObject.put("photo_files", listItem.getImgUrl());
			jsonObject.put("qrcode_files", listItem.getWeixincodeImageUrl());
			jsonObject.put("authentication", listItem.getAuthentication());
			jsonObject.put("wxaccount", listItem.getSource());
			jsonObject.put("description", listItem.getSummary());
			jsonObject.put("_DOCPUBURL", listItem.getUrl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		collect_content = jsonObject.toString();
	}

	/**
	 * 获取当前的收藏状态
	 */
	private void getCollectState() {
		String category = "微信";
		try {
			// The category is URL-encoded because it is non-ASCII text placed into the query
			// string.
			category = URLEncoder.encode(category, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = String
				.format("https://api.example/api.php?mod=xzksShoucstatus&authorid=%s&topicid=%s&category=%s&token=%s",
						UserInfo.getUid(), getIntent().getStringExtra(EXTRA_TID),
						category, UserInfo.getToken());
		Log.e("DEV", "getCollectState topicid:" + getIntent().getStringExtra(EXTRA_TID));
		LoadWCMJsonTask task = new LoadWCMJsonTask(this) {

			@Override
			public void onError(Throwable error) {

			}

			@Override
			public void onDataReceived(String result, boolean fromCache)
					throws Exception {
				Log.e("DEV", "CollectState result:" + result);
				if (!TextUtils.isEmpty(result)) {
					JSONObjectHelper helper = new JSONObjectHelper(result);
					// A missing code defaults to 1, so only an explicit 0 counts as success and
					// sets the status.
					int code = helper.getInt("code", 1);
					if (code == 0) {// 成功
						int status = helper.getInt("status", 0);
						WeixinDetailActivity.this.collectstatus = status;
					}
				}
			}
		};
		task.startAlwaysRemote(url);
	}

	/**
	 * activity回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE:
			switch (resultCode) {
			case RESULT_CODE:
				// The label exists only if the menu has been built at least once, hence the null
				// guard.
				if (mTxt_score != null) {
					Drawable icon_scored = getResources().getDrawable(
							R.drawable.icon_scored);
					icon_scored.setBounds(0, 0,
							icon_scored.getIntrinsicWidth(),
							icon_scored.getIntrinsicHeight());

					mTxt_score.setCompoundDrawables(icon_scored, null,
							null, null);
					mTxt_score.setText("已评分");
				}
				break;
			}
			break;
		}
	}

	/**
	 * 获取当前的评分状态
	 */
	private void getScoredState() {
		String category = "微信搜索";
		try {
			category = URLEncoder.encode(category, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = String
				.format("https://api.example/api.php?mod=xzksCommentPingfenStatus&uid=%s&topicid=%s&token=%s",
						UserInfo.getUid(), getIntent().getStringExtra(EXTRA_TID),
						UserInfo.getToken());
		Log.e("DEV", "getScoredState topicid:" + getIntent().getStringExtra(EXTRA_TID));
		LoadWCMJsonTask task = new LoadWCMJsonTask(this) {

			@Override
			public void onError(Throwable error) {

			}

			@Override
			public void onDataReceived(String result, boolean fromCache)
					throws Exception {
				Log.e("DEV", "getScoredState result:" + result);
				if (!TextUtils.isEmpty(result)) {
					JSONObjectHelper helper = new JSONObjectHelper(result);
					int code = helper.getInt("code", 1);
					if (code == 0) {// 成功
						// Missing status defaults to 1, keeping the not-scored default when the
						// server omits it.
						int status = helper.getInt("status", 1);
						WeixinDetailActivity.this.pingfenstatus = status;
					}
				}
			}
		};
		task.startAlwaysRemote(url);
	}

	/**
	 * 返回
	 */

	@Override
	public void onBackPressed() {
		// Back first goes back one page in the embedded web history and only leaves the screen
		// when the WebView has no earlier page.
		if (fragment != null && fragment.getWebView() != null
				&& fragment.getWebView().canGoBack()) {
			fragment.getWebView().goBack();
		} else {
			super.onBackPressed();
		}
	}
}
