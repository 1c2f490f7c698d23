/*
 * Shows one city activity's details, loaded from a remote JSON service, and offers sign-up,
 * participant list, map, collect, score, share and comment actions. onCreate binds views in
 * initView, wires listeners in initSettings, then initData fetches the detail and fills the layout
 * from the callback while caching the response fields. The popup menu from onBtnMoreClick and the
 * map button read those cached fields later, so they only carry real data after a successful load.
 * Activities started for a result report back through onActivityResult: a sign-up result triggers
 * a reload, and a score result updates the popup's score label.
 */
package com.calbedor.tibetqs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.QsApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.fragment.CommentListFragment;
import com.calbedor.tibetqs.navi.MapActivity;
import com.calbedor.tibetqs.search.activity.ScoreActivity;
import com.calbedor.tibetqs.utils.CollectOrCancelUtils;
import com.calbedor.tibetqs.utils.ToastUtils;
import com.calbedor.types.ListItem;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.ImageDownloader;
import com.calbedor.util.ShareSDKUtil;
import com.calbedor.util.StringUtil;
import com.calbedor.util.Tool;
import com.calbedor.util.WebviewActvitity;
import com.calbedor.view.TopBar;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 活动详情
 */
public class ActiveDetailActivity extends TRSFragmentActivity {

	/**
	 * Intent extra keys; EXTRA_TID is read from the intent on every request and click, and
	 * EXTRA_LISTITEM only seeds the collect payload.
	 */
	public static final String EXTRA_LISTITEM = "listitem";
	public static final String EXTRA_TID = "tid";
	public static final String EXTRA_STATUS = "status";

    /**
     * Request URL built from the intent's tid and the current user id in initData.
     */
    private String RequstUrl;

    private RelativeLayout mRigster, mApplynow, mApplystart, mNotstart, mOverapply;

    private LinearLayout mApplyList;

    private ImageView mImage;

    private TextView mApplynum, mTitle, mDate, mAddress, mPeoplenum, mContent, mBaomnotstart, mBaomtimefrom, mBaomtimeto, mDay, mHour, mTxt_active_introduce_name;

    private WebView mWeb_content;
    
    private Context mContext;

    private View mLoadingView;

    private TextView mTxt_collect, mTxt_score, mTxt_share, mTxt_comemnt;

    private PopupWindow popupWindow = null;

    /**
     * Screen width in pixels, read once in initView and used to place the popup horizontally.
     */
    private int screenWidth = 0;

	/**
	 * Horizontal popup offset, computed only when the popup is built.
	 */
	private int xoff = 0;

	/**
	 * code starts at 1, the same value the response uses for its message-only branch;
	 * collectstatus and pingfenstatus above zero mark the item as already collected or scored when
	 * the popup is built.
	 */
	private int code = 1, collectstatus = 0, pingfenstatus = 0;
	
	/**
	 * Map coordinates text from the response; empty or a lone comma means there is no location,
	 * both for the address icon and the map button.
	 */
	private String txtPoint = "";
	
	private int isbaoming = 0;
	
	String applynumber, baomtimefrom, baomtimeto;
	
	String name, hdtime, place, status, content, number, tel;
	
	String image_url;
	
	String day, hour;
	
	/**
	 * JSON payload passed when collecting; filled from the ListItem extra in initData, or built by
	 * makeUpCollectContent if still empty at click time.
	 */
	private String collect_content;
	
	String articleUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("同城活动");
        setContentView(R.layout.activity_active_detail);
        mContext = this;
        // Views must be bound before initSettings attaches listeners to them, and the loading view
        // must exist before it is shown here.
        initView();
        initSettings();
        // Both callbacks in initData hide this again, whether the load succeeds, fails, or cannot
        // be parsed.
        mLoadingView.setVisibility(View.VISIBLE);
        initData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void initializeTopBar(TopBar topbar) {
        topbar.setTitleText("同城活动");
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private ListItem item;
    
	private void initData() {
		// When the caller passes a ListItem, the collect payload is built from it right away, with
		// status as the item reports it; without one, collect_content stays null until the collect
		// click builds it.
		item = (ListItem) getIntent().getSerializableExtra(EXTRA_LISTITEM);
		if (item != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("name", item.getTitle());
				jsonObject.put("tid", item.getId());
				jsonObject.put("starttimefrom", item.getStarttimefrom());
				jsonObject.put("starttimeto", item.getStarttimeto());
				jsonObject.put("applynumber", item.getApplynumber());
				jsonObject.put("status", item.getStatus());
				jsonObject.put("image_url", item.getImgUrl());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			collect_content = jsonObject.toString();
			
		}
		
		// The tid comes from the EXTRA_TID string extra, not from the ListItem.
		RequstUrl = String.format("http://api.example/api.php?mod=activitydetail&tid=%s&authorid=%s",
						getIntent().getStringExtra(EXTRA_TID), UserInfo.getUid());
        System.out.println(RequstUrl);
        RemoteDataService service = new RemoteDataService((ActiveDetailActivity.this));
        service.loadJSON(RequstUrl, new BaseDataAsynCallback() {
            @Override
            public void onDataLoad(String result) {
            	Log.e(ActiveDetailActivity.class.getSimpleName(), "result:" + result);
                mLoadingView.setVisibility(View.GONE);
                try {
                	JSONObject obj = new JSONObject(result);
                	// code 1 only shows the server's message; any other value is treated as
                	// success and parsed from the data object.
                	code = obj.getInt("code");
                	
					if (code == 1) {
						ToastUtils.showToast(ActiveDetailActivity.this, obj.getString("message"), Toast.LENGTH_SHORT);
					} else {
						
						// Every getString and getInt here throws JSONException if its key is
						// missing, which jumps to the catch below. Fields read before the missing
						// key keep their new values, but no view is updated.
						applynumber = obj.getJSONObject("data").getString("applynumber");
						baomtimefrom = obj.getJSONObject("data").getString("baomtimefrom");
						baomtimeto = obj.getJSONObject("data").getString("baomtimeto");
						status = obj.getJSONObject("data").getString("status");
						name = obj.getJSONObject("data").getString("name");
						hdtime = obj.getJSONObject("data").getString("hdtime");
						place = obj.getJSONObject("data").getString("place");
						number = obj.getJSONObject("data").getString("number");
						content = obj.getJSONObject("data").getString("content");
						image_url = obj.getJSONObject("data").getString("image_url");
						day = obj.getJSONObject("data").getString("day");
						hour = obj.getJSONObject("data").getString("hour");
						collectstatus = obj.getJSONObject("data").getInt("collectstatus");
						pingfenstatus = obj.getJSONObject("data").getInt("pingfenstatus");
						txtPoint = obj.getJSONObject("data").getString("txtpoint");
						articleUrl = obj.getJSONObject("data").getString("articleUrl");
						tel = obj.getJSONObject("data").getString("tel");
						isbaoming = obj.getJSONObject("data").getInt("isbaoming");
						
						new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(image_url, mImage).start();
						mTitle.setText(name);
						mDate.setText(hdtime);
						// The address is set as plain text, and then the same text is appended
						// again as a span that draws only an icon, so the view shows the place,
						// two spaces and a map pin.
						mAddress.setText(place + "  ");
						SpannableString ss = new SpannableString(place + "  ");
						// The drawable is fetched when the span is drawn, so it checks txtPoint as
						// it stands then: grey pin when there is no location, coloured pin
						// otherwise, sized 20dp square.
						DynamicDrawableSpan span = new DynamicDrawableSpan() {
							@Override
							public Drawable getDrawable() {
								Drawable d = getResources().getDrawable(R.drawable.icon_map_qs);
								if (StringUtil.isEmpty(txtPoint) || txtPoint.equals(",")) {
									d = getResources().getDrawable(R.drawable.icon_map_qs_gray);
								}
								d.setBounds(0, 0, Tool.dip2px(mContext, 20), Tool.dip2px(mContext, 20));
								return d;
							}
						};
						// The span covers the whole appended string, so those characters are
						// replaced by the icon.
						ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mAddress.append(ss);
						mPeoplenum.setText(number);
						// The content field is loaded as a URL, and the WebViewClient in
						// initSettings compares later navigations against it.
						mWeb_content.loadUrl(content);
						mApplynum.setText(applynumber);
						mBaomnotstart.setText(baomtimefrom);
						mBaomtimefrom.setText(baomtimeto);
						mBaomtimeto.setText(baomtimeto);
						mDay.setText(day);
						mHour.setText(hour);
						
						// Only these three exact status strings change the button panels; any
						// other status leaves the visibility set in the layout.
						if (status.equals("未开始")) {
							mApplynow.setVisibility(View.GONE);
							mApplystart.setVisibility(View.GONE);
							mApplyList.setVisibility(View.GONE);
							mOverapply.setVisibility(View.GONE);
							mNotstart.setVisibility(View.VISIBLE);
						}
						if (status.equals("正在进行")) {
							mNotstart.setVisibility(View.GONE);
							mApplyList.setVisibility(View.VISIBLE);
							mOverapply.setVisibility(View.GONE);
							mApplynow.setVisibility(View.VISIBLE);
							mApplystart.setVisibility(View.VISIBLE);
						}
						if (status.equals("已结束")) {
							mNotstart.setVisibility(View.GONE);
							mApplyList.setVisibility(View.VISIBLE);
							mOverapply.setVisibility(View.VISIBLE);
							mApplynow.setVisibility(View.GONE);
							mApplystart.setVisibility(View.GONE);
						}

						// isbaoming 1 disables the sign-up button and greys it out; any other
						// value relabels it and enables it again without resetting its background.
						if (isbaoming == 1) {
							((TextView) findViewById(R.id.text_joinin)).setText("已经报名");
							mRigster.setEnabled(false);
							mRigster.setBackgroundColor(Color.parseColor("#cbcbcb"));
						} else {
							((TextView) findViewById(R.id.text_joinin)).setText("立即报名");
							mRigster.setEnabled(true);
						}
						
					}
				} catch (JSONException e) {
					// Parse failures hide the loading view too, because the hide at the top of
					// onDataLoad may already have run or the exception may come from building the
					// JSONObject.
					mLoadingView.setVisibility(View.GONE);
					ToastUtils.showToast(ActiveDetailActivity.this, "数据解析出错", Toast.LENGTH_SHORT);
					e.printStackTrace();
				}
            }

            @Override
            public void onError(String url) {
                super.onError(url);
                ToastUtils.showToast(ActiveDetailActivity.this, "数据加载失败", Toast.LENGTH_SHORT);
                mLoadingView.setVisibility(View.GONE);
            }
        });
	
	}

	/**
	 * Builds the collect payload from the loaded detail when no ListItem was passed in. The three
	 * known status texts map to "0" (running), "2" (ended) and "1" (not started); any other
	 * non-empty text is stored unchanged.
	 */
	private void makeUpCollectContent() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", name);
			jsonObject.put("tid", getIntent().getStringExtra(EXTRA_TID));
			jsonObject.put("starttimefrom", baomtimefrom);
			jsonObject.put("starttimeto", baomtimeto);
			jsonObject.put("applynumber", applynumber);
			String status_temp = status;
			if (!StringUtil.isEmpty(status_temp)) {
				if (status_temp.equals("正在进行")) {
					status_temp = "0";
				} else if (status_temp.equals("已结束")) {
					status_temp = "2";
				} else if (status_temp.equals("未开始")) {
					status_temp = "1";
				}
			}
			jsonObject.put("status", status_temp);
			jsonObject.put("image_url", image_url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		collect_content = jsonObject.toString();
	}
	
	
	private void initSettings() {
		// Sign-up opens WriteinfoActivity for a result, and an applied result comes back to
		// onActivityResult to reload the page.
		mRigster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActiveDetailActivity.this, WriteinfoActivity.class);
                intent.putExtra("tid", getIntent().getStringExtra(EXTRA_TID));
                intent.putExtra("imageurl", image_url);
                ActiveDetailActivity.this.startActivityForResult(intent, REQUEST_CODE);
            }
        });

        mApplyList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActiveDetailActivity.this, NameListActivity.class);
                intent.putExtra("tid", getIntent().getStringExtra(EXTRA_TID));
                intent.putExtra("applynumber", applynumber);
                intent.putExtra("imageurl", image_url);
                startActivity(intent);
            }
        });
        // JavaScript is enabled for the activity body page.
        mWeb_content.getSettings().setJavaScriptEnabled(true);
        mWeb_content.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                // Navigation to any non-empty URL other than the body page opens WebviewActvitity
                // and consumes the event. The body URL itself, or an empty one, is loaded in
                // place.
                if (!StringUtil.isEmpty(url) && !url.equals(content)) {
                    Intent intent = new Intent(mContext, WebviewActvitity.class);
                    intent.putExtra(WebviewActvitity.EXTRA_URL, url);
                    mContext.startActivity(intent);
                    result = true;
                } else {
                    view.loadUrl(url);
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }
        });
    }

    /**
	 *  地图
	 * @param view
	 */
	public void onBtnMapClick(View view) {
		// Same empty-or-comma test as the address icon. The map receives the raw point string
		// along with the place, name and phone number.
		if (!StringUtil.isEmpty(txtPoint) && !txtPoint.equals(",")) {
			Intent intent = new Intent(this, MapActivity.class);
			intent.putExtra("address", place);
			intent.putExtra("point", txtPoint);
			intent.putExtra("name", name);
			intent.putExtra("tel", tel);
			startActivity(intent);
		} else {
			ToastUtils.showToast(this, "位置信息不存在", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 更多
	 * @param view
	 */
	public void onBtnMoreClick(View view) {
		showPop(view);
	}

    /**
     * Toggles the popup. On the first call, or after a toggle has dismissed it and set it to null,
     * the window is built and the collect and score labels are set from the loaded flags. When it
     * is showing, a second call dismisses it and clears it, so the next open rebuilds it with
     * fresh labels. When it exists but was dismissed by an outside touch, it is reused as is.
     */
    public void showPop(View view) {
    	if (popupWindow == null) {
			LayoutInflater mLayoutInflater = LayoutInflater.from(this);
			View mPopupWindow = mLayoutInflater.inflate(R.layout.pop_active_detail, null);
			mTxt_collect = (TextView) mPopupWindow.findViewById(R.id.pop_collect);
			mTxt_score = (TextView) mPopupWindow.findViewById(R.id.pop_score);
			mTxt_share = (TextView) mPopupWindow.findViewById(R.id.pop_share);
			mTxt_comemnt = (TextView) mPopupWindow.findViewById(R.id.pop_comment);
			
			popupWindow = new PopupWindow(mPopupWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			// A background drawable is set along with outside-touchable, so a tap outside
			// dismisses the window.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			int xMargin = Tool.dip2px(this, 5);
			// Measuring with 0,0 (unspecified) gives the content's natural width before it is
			// shown. For example, screenWidth 1080, popupWidth 300 and a 5dp margin of 15px at
			// density 3 give xoff 765, which is the offset from the anchor's left edge.
			mPopupWindow.measure(0, 0);
			int popupWidth = mPopupWindow.getMeasuredWidth();
			xoff = screenWidth - popupWidth - xMargin;
			Log.e("", "xoff:" + xoff + "  popupWidth:" + popupWidth + "  screenWidth:" + screenWidth + "  margin:" + xMargin);
			popupWindow.setFocusable(true);
			
			// The collected and scored looks are applied only here, when the window is built;
			// unscored or uncollected items keep the layout's default labels.
			if (collectstatus > 0) {
				// 已经收藏
				Drawable topDrawable = getResources().getDrawable(R.drawable.icon_collected_pop);
				topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
				mTxt_collect.setCompoundDrawables(topDrawable, null, null, null);
				mTxt_collect.setText("已收藏");
		    }
		    if (pingfenstatus > 0) {
		    	Drawable topDrawable = getResources().getDrawable(R.drawable.icon_scored);
				topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
				mTxt_score.setCompoundDrawables(topDrawable, null, null, null);
				mTxt_score.setText("已评分");
		    }
		} else if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			return;
		}
    	// Listeners are set on every call that shows the popup, replacing the previous ones, and
    	// each click closes the popup before acting.
    	mTxt_collect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// The label text decides the action: exactly "收藏" means collect, any other text
				// means cancel. The TextView is passed to the helper along with the tid.
				if (mTxt_collect.getText().equals("收藏")) {
					if (StringUtil.isEmpty(collect_content)) {
						makeUpCollectContent();
					}
					CollectOrCancelUtils.Collect(mContext, "活动", collect_content, getIntent().getStringExtra(EXTRA_TID), false, mTxt_collect);
				} else {
					CollectOrCancelUtils.cancelCollect(mContext, getIntent().getStringExtra(EXTRA_TID), false, mTxt_collect);
				}
			}
		});
    	
    	mTxt_score.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Both branches open the scoring screen with a tid extra of the form "tid=<id>";
				// the already-scored label also adds isscored true.
				if (mTxt_score.getText().equals("已评分")) {
					Intent intent = new Intent(ActiveDetailActivity.this, ScoreActivity.class);
	                intent.putExtra("tid", "tid=" + getIntent().getStringExtra(EXTRA_TID));
	                intent.putExtra("isscored", true);
	                startActivityForResult(intent, REQUEST_CODE);
				} else {
					Intent intent = new Intent(ActiveDetailActivity.this, ScoreActivity.class);
	                intent.putExtra("tid", "tid=" + getIntent().getStringExtra(EXTRA_TID));
	                startActivityForResult(intent, REQUEST_CODE);
				}
			}
		});
    	mTxt_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Shares the loaded name, image and article URL, with the body URL as the share
				// text.
				ShareSDKUtil.showShare(mContext, name, image_url, articleUrl, content);
			}
		});
    	
    	mTxt_comemnt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(ActiveDetailActivity.this, CommentListActivity.class);
				// Opens the comment list for this tid with the plaza-comment flag set.
				intent.putExtra(CommentListFragment.EXTRA_TID, getIntent().getStringExtra(EXTRA_TID));
				intent.putExtra(CommentListFragment.EXTRA_IS_PLAZA_COMMENT, true);
				startActivity(intent);
			}
		});
    	
		//使用showAsDropDown可以指定弹出窗口显示的位置
		popupWindow.showAsDropDown(view, xoff, Tool.dip2px(this, 2));
	}

	private void initView() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		// mRigster and mApplynow are bound to the same layout_applynow view, so visibility changes
		// to one apply to the other.
		mRigster = (RelativeLayout) findViewById(R.id.layout_applynow);
		mApplyList = (LinearLayout) findViewById(R.id.layout_applylist);
		mNotstart = (RelativeLayout) findViewById(R.id.layout_notstart);
		mOverapply = (RelativeLayout) findViewById(R.id.layout_over);
		mApplynow = (RelativeLayout) findViewById(R.id.layout_applynow);
		mApplystart = (RelativeLayout) findViewById(R.id.layout_start);
		mLoadingView = findViewById(R.id.loading_view);
		mImage = (ImageView) findViewById(R.id.img_active);
		mDay = (TextView) findViewById(R.id.day_surplus);
		mHour = (TextView) findViewById(R.id.hour_surplus);
		mApplynum = (TextView) findViewById(R.id.num_apply);
		mTitle = (TextView) findViewById(R.id.title_applys);
		mDate = (TextView) findViewById(R.id.date_applys);
		mAddress = (TextView) findViewById(R.id.address_applys);
		mPeoplenum = (TextView) findViewById(R.id.peoplenum_applys);
		mContent = (TextView) findViewById(R.id.content_active);
		mWeb_content = (WebView) findViewById(R.id.action_content_web);
		mBaomnotstart = (TextView) findViewById(R.id.start_date);
		mBaomtimefrom = (TextView) findViewById(R.id.apply_baomtimeto);
		mBaomtimeto = (TextView) findViewById(R.id.over_date);
		mTxt_active_introduce_name = (TextView) findViewById(R.id.active_introduce_name);
    }

    /**
     * Shared by the sign-up and score screens, so onActivityResult tells them apart by resultCode.
     */
    public static final int REQUEST_CODE = 1;
    
    /**
     * Loads a remote image for HTML text and fits it to the screen width. The stream is opened on
     * the thread that calls getDrawable, and any failure returns null.
     */
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
        	Drawable drawable = null;
        	URL url;
        	try {
        		url = new URL(source);
        		drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片
        	} catch (Exception e) {
        		e.printStackTrace();
        		return null;
        	}
        	// margin is half of the padding on each side when the image is narrower than the
        	// screen, used to center it in the else branch.
        	int margin = Math.abs(QsApplication.app().getScreenwidth() - drawable.getIntrinsicWidth());
        	double originwidth = drawable.getIntrinsicWidth(), originheight = drawable.getIntrinsicHeight();
        	double scale = originheight / originwidth;
        	Log.e("WLh", " originwidth:" + originwidth + " originheight:" + originheight + "  scale:" + scale);
        	// Images wider than the screen minus 20dp are scaled down, keeping their aspect ratio.
        	// For example, with a 1080px screen, 60px for 20dp, and a 1200x800 image, the image
        	// becomes 1020x680.
        	if (QsApplication.app().getScreenwidth() - Tool.dip2px(mContext, 20) < originwidth) {
        		double width2 = QsApplication.app().getScreenwidth() - Tool.dip2px(mContext, 20);
            	double height2 = width2 * scale;
                Log.e("WLh", "screenwidth:" + QsApplication.app().getScreenwidth() +  " width:" + width2 + " height:" + height2);
                
                drawable.setBounds(0, 0, (int)width2, (int)height2); // 设置边界
        	} else {
        		// Smaller images keep their size and are centered. For example, a 600px-wide image
        		// on a 1080px screen gives a margin of 480, so the bounds run from 240 to 840.
        		drawable.setBounds(margin / 2, 0, drawable.getIntrinsicWidth() + margin / 2, drawable.getIntrinsicHeight());
        	}
        	return drawable;
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                case WriteinfoActivity.RESULT_APPLIED:
                    // After a successful sign-up the button is hidden and the detail is fetched
                    // again to refresh the count and status; the loading view is not shown for
                    // this reload.
                    mRigster.setVisibility(View.GONE);
                    initData();
                    break;
                case ScoreActivity.RESULT_CODE:
                	// mTxt_score exists only after the popup has been built once; the case then
                	// falls through to default, which does nothing more.
                	if (mTxt_score != null) {
                		Drawable topDrawable = getResources().getDrawable(R.drawable.icon_scored);
        				topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
        				mTxt_score.setCompoundDrawables(topDrawable, null, null, null);
        				mTxt_score.setText("已评分");
                	}
                default:
                    break;
            }
        }

    }

}
