/*
 * Shows one convenience entry in a web fragment and offers a drop-down menu to collect or
 * uncollect it, score it, share it, or open its comments. onCreate reads the
 * CommonConvenienceEntity from the intent, loads its URL into a PlazaWebFragment, and starts two
 * remote queries that set collect_status and pingfenstatus. showPop builds the menu lazily and
 * reads those two fields only while building it, so its labels reflect whatever state had arrived
 * before that tap. Tapping again while the menu is shown copies the labels back into the fields
 * and discards the window. A score result returns through onActivityResult under request code 1.
 */
package com.calbedor.tibetqs.convenience;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.fragment.WebViewFragment;
import com.calbedor.tibetqs.QsApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.activity.CommentListActivity;
import com.calbedor.tibetqs.convenience.entity.CommonConvenienceEntity;
import com.calbedor.tibetqs.fragment.CommentListFragment;
import com.calbedor.tibetqs.fragment.PlazaWebFragment;
import com.calbedor.tibetqs.search.activity.ScoreActivity;
import com.calbedor.tibetqs.utils.CollectOrCancelUtils;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.ShareSDKUtil;
import com.calbedor.util.StringUtil;
import com.calbedor.util.Tool;
import com.calbedor.view.TopBar;
import com.calbedor.wcm.LoadWCMJsonTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.endlessstudio.util.json.JSONObjectHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvenienceDetailActivity extends TRSFragmentActivity{
    /**
     * Intent keys for the entity (read as Serializable), the tab name used in image URLs, and the
     * collection category sent to the server.
     */
    public static final String EXTRA_LISTITEM="listitem";
    public static final String EXTRA_TABNAME="tabname";
    public static final String EXTRA_CATEGORY="category";
    private CommonConvenienceEntity entity;
    PlazaWebFragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiti_convenience_detail);
        // The entity extra is required, since nearly every later step reads from it.
        entity = (CommonConvenienceEntity) getIntent().getSerializableExtra(EXTRA_LISTITEM);
        fragment=new PlazaWebFragment();
        Bundle bundle=new Bundle();
        // The page is requested with agent=app appended to the entity URL as a query string.
        bundle.putString(WebViewFragment.EXTRA_URL,entity.getUrl()+"?agent=app");
        bundle.putString("title",getIntent().getStringExtra("title"));
        bundle.putString("articletitle", entity.getTitle());
        bundle.putBoolean("isshowimagegallery", false);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content,fragment).commit();
        fragment.notifyDisplay();
        // Both status requests are asynchronous and only write the two fields; they never touch
        // the menu views.
        getCollectState();
        getScoredState();
    }

    @Override
    protected void initializeTopBar(TopBar topbar) {
        topbar.setTitleText(entity.getTitle());
    }

    public void onBtnMoreClick(View view) {
        showPop(view);
    }
    private PopupWindow popupWindow=null;
    private int screenWidth=0;
    private int xoff=0;
    private TextView mTxt_collect;
    private TextView mTxt_score;
    private TextView mTxt_share;
    private TextView mTxt_comemnt;
    /**
     * The two flags use opposite senses: collect_status above 0 means collected, while
     * pingfenstatus 0 means already scored and the default 1 means not scored.
     */
    private int collect_status=0;
    private int pingfenstatus=1;
    private void showPop(View view) {
        // Built on the first tap and again after each toggle-close, so the labels are always taken
        // from the two status fields at build time.
        if (popupWindow==null){
            View popupView = LayoutInflater.from(this).inflate(R.layout.pop_active_detail,null);
            mTxt_collect = (TextView)popupView.findViewById(R.id.pop_collect);
            mTxt_score = (TextView)popupView.findViewById( R.id.pop_score);
            mTxt_share = (TextView)popupView.findViewById(R.id.pop_share);
            mTxt_comemnt = (TextView)popupView.findViewById(R.id.pop_comment);

            // The final true makes the window focusable, so it takes touch input and can be
            // dismissed with back.
            popupWindow=new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());//响应popwindow之外的点击
            popupWindow.setOutsideTouchable(true);

            // Measuring with zero (unspecified) specs gives the content's natural width before the
            // window is shown.
            popupView.measure(0,0);
            int popupWidth = popupView.getMeasuredWidth();
            screenWidth = QsApplication.app().getScreenwidth();
            // Offset from the anchor's left edge. With the anchor at the screen's left, the popup
            // ends 5dp short of the right edge. For example, a 1080px screen, a 300px popup and
            // 5dp equal to 15px give xoff 765.
            xoff = screenWidth - popupWidth-Tool.dip2px(this,5);
            Log.e("", "xoff:" + xoff + "  popupWidth:" + popupWidth + "  screenWidth:" + screenWidth + "  margin:" + Tool.dip2px(this, 5));
            popupWindow.setFocusable(true);

            if (collect_status>0){
                Drawable drawable = getResources().getDrawable(R.drawable.icon_collected_pop);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                mTxt_collect.setCompoundDrawables(drawable,null,null,null);
                mTxt_collect.setText("已收藏");
            }
            if (pingfenstatus==0){
                Drawable drawable = getResources().getDrawable(R.drawable.icon_scored);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                mTxt_score.setCompoundDrawables(drawable,null,null,null);
                mTxt_score.setText("已评分");
            }
        }else if (popupWindow.isShowing()){
            collect_status=mTxt_collect.getText().toString().equals("已收藏")?1:0;
            pingfenstatus=mTxt_score.getText().toString().equals("已评分")?0:1;
            popupWindow.dismiss();
            popupWindow=null;
            return;
        }
        // Listeners are attached again on every show, and each action closes the popup before it
        // runs.
        mTxt_collect.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                // The label text picks the action: exactly "收藏" collects, and any other text
                // cancels. Both calls receive the TextView as well as the entity id.
                if (mTxt_collect.getText().equals("收藏")){//收藏
                    String collect_content = makeUpCollectContent();
                    CollectOrCancelUtils.Collect(ConvenienceDetailActivity.this, getIntent().getStringExtra(EXTRA_CATEGORY), collect_content, entity.getId(), true, mTxt_collect);
                }else{
                    CollectOrCancelUtils.cancelCollect(ConvenienceDetailActivity.this, entity.getId(),true,mTxt_collect);
                }
            }
        });
        mTxt_score.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(ConvenienceDetailActivity.this, ScoreActivity.class);
                // The tid extra holds the full string topicid= followed by the id, not the bare
                // id.
                intent.putExtra("tid", "topicid="+entity.getId());
                if (mTxt_score.getText().toString().equals("已评分")){
                    intent.putExtra("isscored", true);
                }
                // Request code 1 is the one onActivityResult matches.
                startActivityForResult(intent, 1);
            }
        });

        mTxt_share.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                ShareSDKUtil.showShare(ConvenienceDetailActivity.this, entity.getTitle(), entity.getShareImageUrl(), entity.getUrl(), entity.getBaseinfo());
            }
        });

        mTxt_comemnt.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(ConvenienceDetailActivity.this, CommentListActivity.class);
                intent.putExtra("acticletitle", entity.getTitle());
                intent.putExtra(CommentListFragment.EXTRA_TID, entity.getId());
                startActivity(intent);
            }
        });

        popupWindow.showAsDropDown(view,xoff, Tool.dip2px(ConvenienceDetailActivity.this,2));
    }

    /**
     * Packs the entity's fields into JSON under the key names the collection content uses. If a
     * JSONException occurs, the keys added so far are kept and the partial object is still
     * returned.
     */
    private String makeUpCollectContent() {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("_MetaDataId",entity.getId());
            jsonObject.put("info",entity.getBaseinfo());
            jsonObject.put("address",entity.getAddress());
            jsonObject.put("newprice",entity.getTikect());
            jsonObject.put("title",entity.getTitle());
            jsonObject.put("photo_files",entity.getImageUrl());
            jsonObject.put("_DOCPUBURL",entity.getUrl());
            jsonObject.put("addressmap",entity.getPoint());
            jsonObject.put("star",entity.getRank());
            jsonObject.put("yysj",entity.getBusinessTime());
            jsonObject.put("bus",entity.getBus());
            jsonObject.put("tcinfo",entity.getPark());
            jsonObject.put("tel",entity.getPhonenumber());
            jsonObject.put("bestfood",entity.getBestfood());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String collect_content=jsonObject.toString();
        Log.e("WLH","adapter collect content:"+collect_content);
        return collect_content;
    }

    /**
     * Returns one image URL from a comma-separated list. A part starting with http is used as is.
     * Any other part longer than 8 characters is formatted with the tab name, its characters 2 to
     * 7, and the whole part. For example, "xy123456z" gives the middle segment "123456". A later
     * usable part replaces an earlier one, and the result is an empty string when no part
     * qualifies.
     */
    private String getImageUrls(String images) {
        String[] parts=images.split(",");
        String baseurl="http://203.0.113.10:8080/pub/metacenter/%s/%s/%s";
        String urls="";
        for (int i=0;i<parts.length;i++){
            if(!StringUtil.isEmpty(parts[i])){
                if(parts[i].startsWith("http")){
                    urls=parts[i];
                }else if(parts[i].length()>8){
                    urls = String.format(baseurl,getIntent().getStringExtra(EXTRA_TABNAME),parts[i].substring(2,8),parts[i]);
                }
            }
            // Stops after index 1, so at most the first two parts are examined.
            if(i>=1){
                break;
            }
        }
        return urls;
    }

    private void getCollectState() {
        String category=getIntent().getStringExtra(EXTRA_CATEGORY);
        try {
            // The category is URL-encoded as UTF-8 before it goes into the query string.
            category= URLEncoder.encode(category,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format(	"https://api.tibetqs.example/api.php?mod=xzksShoucstatus&authorid=%s&topicid=%s&category=%s&token=%s", UserInfo.getUid(),entity.getId(),category,UserInfo.getToken());
        Log.e("WLH","getCollectState topicid:"+entity.getId());
        LoadWCMJsonTask task=new LoadWCMJsonTask(this){
            @Override
            public void onDataReceived(String result, boolean isCache) throws Exception {
                Log.e("WLH", "CollectState result:" + result);
                if (!TextUtils.isEmpty(result)){
                    JSONObjectHelper helper = new JSONObjectHelper(result);
                    // A missing code defaults to 1, so only an explicit code 0 updates the field.
                    // In that case a missing status means not collected.
                    int code = helper.getInt("code", 1);
                    if (code==0){
                        int status = helper.getInt("status", 0);
                        collect_status=status;
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
            }
        };
        task.startAlwaysRemote(url);
    }

    private void getScoredState() {
        String category=getIntent().getStringExtra(EXTRA_CATEGORY);
        try {
            category= URLEncoder.encode(category,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format(	"https://api.tibetqs.example/api.php?mod=xzksCommentPingfenStatus&uid=%s&topicid=%s&token=%s", UserInfo.getUid(),entity.getId(),UserInfo.getToken());
        Log.e("WLH","getScoredState topicid:"+entity.getId());
        LoadWCMJsonTask task=new LoadWCMJsonTask(this){
            @Override
            public void onDataReceived(String result, boolean isCache) throws Exception {
                Log.e("WLH", "getScoredState result:" + result);
                if (!TextUtils.isEmpty(result)){
                    JSONObjectHelper helper = new JSONObjectHelper(result);
                    int code = helper.getInt("code", 1);
                    if (code==0){
                        // Here a missing status defaults to 1, which showPop treats as not yet
                        // scored.
                        int status = helper.getInt("status", 1);
                        pingfenstatus=status;
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
            }
        };
        task.startAlwaysRemote(url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's history; the activity closes only when there is no
        // earlier page.
        if (this.fragment!=null&&this.fragment.getWebView()!=null&&this.fragment.getWebView().canGoBack()){
            this.fragment.getWebView().goBack();
        }else
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1:
                switch (resultCode){
                    // After a successful score the label switches to "已评分", and the next
                    // toggle-close copies that into pingfenstatus. Nothing changes if the menu was
                    // never built.
                    case ScoreActivity.RESULT_CODE:
                        if (mTxt_score!=null){
                            Drawable drawable = getResources().getDrawable(R.drawable.icon_scored);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            mTxt_score.setCompoundDrawables(drawable,null,null,null);
                            mTxt_score.setText("已评分");
                        }
                        break;
                }
                break;
        }
    }
}
