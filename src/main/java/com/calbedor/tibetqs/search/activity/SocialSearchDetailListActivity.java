/*
 * Shows a search-result detail screen for one social-media item, either the type 0 variant or the
 * other variant, chosen by the TYPE extra, with an overflow popup to collect, score or share it.
 * onCreate reads the type and the ListItem, builds the detail fragment and asks the server for the
 * item's collect state. The collect_status that comes back is kept in a field. showPop reads it
 * each time it opens to label the collect entry. A score made in ScoreActivity comes back through
 * onActivityResult and marks the score entry as done.
 */
package com.calbedor.tibetqs.search.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.search.fragment.BaseSearchDetailFragment;
import com.calbedor.tibetqs.search.fragment.NewsSearchFragment;
import com.calbedor.tibetqs.utils.CollectOrCancelUtils;
import com.calbedor.types.ListItem;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.Tool;
import com.calbedor.view.TopBar;
import com.calbedor.wcm.LoadWCMJsonTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.endlessstudio.util.json.JSONObjectHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialSearchDetailListActivity extends TRSFragmentActivity
{
    /**
     * Intent extra key under which the caller passes the Serializable ListItem being shown.
     */
    public static final String			EXTRA_ITEM		= "listitem";
    /**
     * Intent extra key for the detail type: 0 selects the first variant, and any other value
     * selects the second. The same key is also reused as a fragment argument key.
     */
    public static final String			TYPE			= "SEARCH_TYPE";
    private BaseSearchDetailFragment	fragment;
    private TextView					mTxt_collect, mTxt_score, mTxt_share;
    /**
     * Copied from the TYPE extra in onCreate. It picks the title, the collect category and which
     * fields getCollectContent writes.
     */
    private int							type			= 0;
    private String						WEIBO_SEARCH_DETAIL_URL = "http://www.portal.example/zixun/toutiao/index.json";
    private PopupWindow					popupWindow		= null;
    /**
     * Device width in pixels, read once in onCreate, from which the popup's right-aligned x offset
     * is derived.
     */
    private int	 						screenWidth		= 0;
    private int							xoff			= 0;

    /**
     * Category name sent with both the collect-state query and the collect request. It is set in
     * onCreate from type.
     */
    String								category		= null;
    private ListItem					item			= null;
    /**
     * Server-reported collect state for this item. Any value above 0 makes the popup show "已收藏",
     * which routes the next collect tap to cancel instead of collect.
     */
    private int							collect_status	= 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibosearch_detail);

        Intent intent = getIntent();
        // type must be set before the fragment arguments and category are built below, and before
        // initializeTopBar reads it.
        this.type = intent.getIntExtra(TYPE, 0);
        item = (ListItem) intent.getSerializableExtra(EXTRA_ITEM);

        // 获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        fragment = new BaseSearchDetailFragment();
        Bundle bundle = new Bundle();

        bundle.putString(NewsSearchFragment.EXTRA_URL, WEIBO_SEARCH_DETAIL_URL);
        bundle.putInt(TYPE, type);
        // A type of 0 gives the first title and category. Any other value, not just 1, falls to
        // the else branch.
        if (type == 0)
        {
            bundle.putString(NewsSearchFragment.EXTRA_TITLE, "微博详情");
            category = "微博";
        }
        else
        {
            bundle.putString(NewsSearchFragment.EXTRA_TITLE, "微信详情");
            category = "微信";
        }
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        fragment.notifyDisplay();
        // mTxt_collect is still null here because the popup views are only inflated in showPop.
        // The response therefore only sets collect_status, and showPop applies the label later.
        getCollectState(mTxt_collect);
    }

    public void onBtnMoreClick(View view)
    {
        showPop(view);
    }

    @Override
    protected void initializeTopBar(TopBar topbar)
    {
        if (type == 0)
        {
            topbar.setTitleText("微博详情");
        }
        else
        {
            topbar.setTitleText("微信详情");
        }
    }

    /**
     * Toggles the popup. The first call, or the first call after a toggle-off, inflates and
     * measures a new popup. A call while it is showing dismisses it and discards it. A call while
     * it exists but is hidden, for example after a menu item dismissed it, reuses it. Listeners
     * are reattached on every show.
     */
    public void showPop(View view)
    {
        if (popupWindow == null)
        {
            View popupView = LayoutInflater.from(this).inflate(R.layout.pop_search, null);

            mTxt_collect = (TextView) popupView.findViewById(R.id.pop_collect);
            mTxt_score = (TextView) popupView.findViewById(R.id.pop_score);
            mTxt_share = (TextView) popupView.findViewById(R.id.pop_share);
            // 弹出框宽度自适应
            popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置pop透明效果
            popupWindow.setOutsideTouchable(true);// 点击外部区域时消失
            // 获取自身的长宽高
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // 得到宽
            int popupWidth = popupView.getMeasuredWidth();
            // Right-aligns the popup with a 5dp margin. For example, with screenWidth 1080, a
            // measured width of 300 and a margin of 15 pixels, xoff is 1080 − 300 − 15 = 765.
            xoff = screenWidth - popupWidth -Tool.dip2px(SocialSearchDetailListActivity.this, 5);
            popupWindow.setFocusable(true);
        }
        else
        { // 如果已经创建过,则直接隐藏或显示
            if (popupWindow.isShowing())
            {
                popupWindow.dismiss();
                // Nulling the field forces the next call to rebuild the popup and re-run the width
                // measurement.
                popupWindow = null;// 消失掉
                return;
            }
        }
        // The label is only ever switched to the collected text here, never back. A fresh popup
        // starts from its layout's default text.
        if (collect_status > 0)
        {
            mTxt_collect.setText("已收藏");
        }
        mTxt_collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }
                Log.e("WLH", "SocialSearchDetailListActivity onClick---category:" + category);
                // The action is chosen by the visible label: the exact text "收藏" collects, and any
                // other text, such as "已收藏", cancels. The label must match the layout text exactly
                // for collecting to work.
                if (mTxt_collect.getText().equals("收藏"))
                {
                    String collect_content = getCollectContent();
                    Log.e("WLH", "SocialSearchDetailListActivity collect content:" + collect_content);
                    CollectOrCancelUtils.Collect(SocialSearchDetailListActivity.this, category, collect_content, item.getMetaDataId(),
                            true, mTxt_collect);
                }
                else
                {
                    CollectOrCancelUtils.cancelCollect(SocialSearchDetailListActivity.this, item.getMetaDataId(), true, mTxt_collect);
                }
            }

        });
        mTxt_score.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(SocialSearchDetailListActivity.this, ScoreActivity.class);
                // Passes the item id as a "topicid=<id>" fragment. Request code 1 is what
                // onActivityResult matches.
                intent.putExtra("tid", "topicid=" + item.getMetaDataId());
                startActivityForResult(intent, 1);
            }

        });
        mTxt_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }
            }

        });
        // 靠右显示在按钮下方
        popupWindow.showAsDropDown(view, xoff, Tool.dip2px(this, 2));
    }

    /**
     * Builds the JSON payload stored with a collect. For type 0 it holds the title as the account
     * plus the per-site account fields. For other types it holds name, source account and
     * authentication. _MetaDataId, description and _DOCPUBURL are in both. If a put throws, the
     * fields added so far are still returned.
     */
    private String getCollectContent()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            if (type == 0)
            {
                jsonObject.put("_MetaDataId", item.getMetaDataId());
                jsonObject.put("weiboaccount", item.getTitle());
                jsonObject.put("sohoaccount", item.getSohoaccount());
                jsonObject.put("wyaccount", item.getWyaccount());
                jsonObject.put("xhwaccount", item.getXhwaccount());
                jsonObject.put("qqaccount", item.getQqaccount());
                jsonObject.put("sinaaccount", item.getSinaaccount());
                jsonObject.put("rmwaccount", item.getRmwaccount());
                jsonObject.put("_DOCPUBURL", item.getUrl());
                jsonObject.put("description", item.getSummary());
            }
            else
            {
                jsonObject.put("_MetaDataId", item.getMetaDataId());
                jsonObject.put("wxname", item.getTitle());
                jsonObject.put("description", item.getSummary());
                jsonObject.put("_DOCPUBURL", item.getUrl());
                jsonObject.put("wxaccount", item.getSource());
                jsonObject.put("authentication", item.getAuthentication());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Queries the server for whether the current user has collected this item, keyed by user id,
     * item id, category and token. It fetches remotely each time instead of from cache. The
     * callback may run after view was null at call time, so every write to view is guarded.
     */
    private void getCollectState(final TextView view)
    {
        String encodedCategory = category;
        try
        {
            // The category is non-ASCII text, so it is URL-encoded before going into the query
            // string. If encoding fails, the raw category is used.
            encodedCategory = URLEncoder.encode(encodedCategory, "utf-8");
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        String url = String.format("https://service.example/api.php?mod=xzksShoucstatus&authorid=%s&topicid=%s&category=%s&token=%s",
                UserInfo.getUid(), item.getMetaDataId(), encodedCategory, UserInfo.getToken());

        LoadWCMJsonTask task = new LoadWCMJsonTask(this) {

            @Override
            public void onDataReceived(String result, boolean isCache) throws Exception
            {
                Log.e("WLH", "CollectState result:" + result);
                if (!TextUtils.isEmpty(result))
                {
                    JSONObjectHelper helper = new JSONObjectHelper(result);
                    // A missing "code" defaults to 1, so only an explicit 0 is treated as success.
                    // A missing "status" leaves the item uncollected.
                    int code = helper.getInt("code", 1);
                    if (code == 0)
                    {
                        collect_status = helper.getInt("status", 0);
                        if (collect_status > 0)
                        {
                            if (view != null)
                            {
                                view.setText("已收藏");
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable t)
            {
                if (view != null)
                {
                    view.setText("0");
                }
            }

        };
        task.startAlwaysRemote(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1:
                // Only ScoreActivity.RESULT_CODE changes the UI. Other result codes, such as a
                // cancel, leave the score entry as it was. mTxt_score is null if the popup was
                // never opened.
                switch (resultCode){
                    case ScoreActivity.RESULT_CODE:
                        if (mTxt_score != null){
                            Drawable drawable = getResources().getDrawable(R.drawable.icon_scored);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            mTxt_score.setCompoundDrawables(drawable, null, null, null);
                            mTxt_score.setText("已评分");
                        }
                        break;
                }
        }
    }
}
