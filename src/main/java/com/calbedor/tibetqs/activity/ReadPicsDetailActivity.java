/*
 * Shows a news item's photos in a swipeable pager with a title, a caption and an n/total index,
 * and lets the user praise or step on each picture, save it, share the item and read or post
 * comments. onCreate reads the item from the intent, builds the adapter, then wires the views and
 * the bottom bar. onResume and every page change fetch the per-picture praise/step state, which is
 * kept in entity and used to pick the icons for the current page. A tap on an image toggles the
 * floating overlay, and the Mode field, driven by the comment box's focus, decides whether the
 * bottom button opens the comment list or posts a comment.
 */
package com.calbedor.tibetqs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calbedor.app.ShowWebImageActivity;
import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.app.ZoomableImageView;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.adapter.PicsPageAdapter;
import com.calbedor.tibetqs.entity.PraiseOrStepStateEntity;
import com.calbedor.tibetqs.fragment.CommentListFragment;
import com.calbedor.tibetqs.task.CommentTask;
import com.calbedor.tibetqs.utils.PraiseOrStepUtils;
import com.calbedor.types.InterestNewsListEntity;
import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.ShareSDKUtil;
import com.calbedor.view.TopBar;
import com.calbedor.wcm.LoadWCMJsonTask;

public class ReadPicsDetailActivity extends TRSFragmentActivity {
    /**
     * Intent extra key whose value must be a serializable InterestNews; onCreate reads it before
     * any view is wired.
     */
    public static final String EXTRA_ITEM = "listitem";
    private ViewPager pager;
    private LinearLayout mLinearFloat;
    private InterestNewsListEntity.InterestNews item;
    private TextView article_title;
    private TextView pic_title;
    private TextView pic_index;
    private EditText mEditTextComment;
    private ImageView mBtn_bottom;
    private PicsPageAdapter adapter;
    private View mBottomBar;
    /**
     * 0 while the comment box is unfocused, so the bottom button opens the comment list; 1 while
     * it has focus, so the button posts the comment.
     */
    private int Mode = 0;
    private ImageView praise, step;
    private ImageView   saveBtn = null;
    /**
     * Last praise/step state from the server; null until the first response arrives, and while
     * null, page changes leave the icons as they are.
     */
    private PraiseOrStepStateEntity entity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_pics);
        pager = (ViewPager) findViewById(R.id.viewpager);
        mLinearFloat = (LinearLayout) findViewById(R.id.read_pics_float);
        saveBtn =  (ImageView) findViewById(R.id.save_btn);
        // Read before the adapter and initView use it; later handlers dereference item without a
        // null check.
        item = (InterestNewsListEntity.InterestNews) getIntent().getSerializableExtra(EXTRA_ITEM);
        adapter = new PicsPageAdapter(this,item);
        pager.setAdapter(adapter);
        // Each tap on an image flips the overlay between shown and gone.
        adapter.setImageTouchedListener(new ZoomableImageView.OnImageTouchedListener() {
            @Override
            public void onImageTouched() {
                if(mLinearFloat.isShown()){
                    mLinearFloat.setVisibility(View.GONE);
                }else {
                    mLinearFloat.setVisibility(View.VISIBLE);
                }
            }
        });
        initView();
        initBottomBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initPraiseOrStepState();
    }

    private void initPraiseOrStepState() {
        // A request is made only for a logged-in user on an item with pictures; the uid must parse
        // as an int.
        if(UserInfo.hasLogin() && item.RelPhoto!=null){
            int authorid =  Integer.parseInt(UserInfo.getUid());
            // One "docid_picid" per picture, separated by '|'
            String ids = "";
            // With docid 42 and pic ids 7 and 8 this builds 42_7|42_8; the separator is skipped
            // after the last picture.
            for (int i = 0;i<item.RelPhoto.size();i++){
                ids+=(item.docid+"_"+item.getPicId(i));
                if(i<item.RelPhoto.size()-1){
                    ids += "|";
                }
            }
            String url = String.format("https://forum.example/api.php?mod=xzksCommentPingfenStatus&authorid=%s&topicid=%s&token=%s",authorid,ids,UserInfo.getToken());
            Log.e("ReadPicsDetailActivity","PraiseOrStepState topicid:"+ids);
            LoadWCMJsonTask task = new LoadWCMJsonTask(this){
                @Override
                public void onDataReceived(String data,boolean fromCache) throws Exception {
                    if(!TextUtils.isEmpty(data)){
                        PraiseOrStepStateEntity entity = null;
                        try {
                            entity = new Gson().fromJson(data, PraiseOrStepStateEntity.class);
                            // Stored on the activity so onPageSelected can set the icons from it
                            // without waiting for a new response.
                            ReadPicsDetailActivity.this.entity = entity;
                            if(entity!=null){
                                // The icons follow whichever page is current when the response
                                // arrives, not necessarily the page that started the request.
                                int resId = entity.getIsPraised(pager.getCurrentItem())?R.drawable.icon_praised:R.drawable.icon_praise;
                                praise.setImageResource(resId);
                                resId = entity.getIsSteped(pager.getCurrentItem())?R.drawable.icon_steped:R.drawable.icon_step;
                                step.setImageResource(resId);
                            }

                        } catch (Exception e) {
                        }

                    }
                }
                @Override
                public void onError(Throwable ex) {

                }
            };
            // startAlwaysRemote is used, so each call asks the server afresh rather than reusing
            // earlier data.
            task.startAlwaysRemote(url);
        }

    }

    private void initView() {
        article_title = (TextView) findViewById(R.id.article_title);
        pic_title = (TextView) findViewById(R.id.pic_title);
        pic_index =(TextView) findViewById(R.id.pic_index);
        praise = (ImageView) findViewById(R.id.pic_up);
        step = (ImageView) findViewById(R.id.pic_down);
        pic_title.setMovementMethod(ScrollingMovementMethod.getInstance());
        if(item!=null) article_title.setText(item.MetaDataTitle);
        // Seeds the caption and index for page 0, since ViewPager does not call onPageSelected for
        // the initial page; five photos give 1/5.
        if(item!=null&&item.RelPhoto!=null&&item.RelPhoto.size()>0) {
            pic_title.setText(item.RelPhoto.get(0).pictitle);
            pic_index.setText("1/"+item.RelPhoto.size());
        }
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the index shows position+1: position 2 of 5 photos
                // gives 3/5.
                pic_title.setText(item.RelPhoto.get(position).pictitle);
                pic_index.setText((position+1)+"/"+item.RelPhoto.size());
                if(entity!=null){
                    int resId = entity.getIsPraised(position)?R.drawable.icon_praised:R.drawable.icon_praise;
                    praise.setImageResource(resId);
                    resId = entity.getIsSteped(position)?R.drawable.icon_steped:R.drawable.icon_step;
                    step.setImageResource(resId);
                }
                // Icons are first set from the cached state, then a fresh request refreshes entity
                // for all pictures.
                initPraiseOrStepState();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first boolean is true for praise and false for step (see the step handler);
                // the tapped icon view is passed along with the current picture's id.
                PraiseOrStepUtils.PraiseOrStep(ReadPicsDetailActivity.this, item.docid,item.getPicId(pager.getCurrentItem()),true,false,praise);
            }
        });
        step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PraiseOrStepUtils.PraiseOrStep(ReadPicsDetailActivity.this, item.docid,item.getPicId(pager.getCurrentItem()),false,false,step);
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item.RelPhoto!=null&&item.RelPhoto.size()>0){
                    String path = item.RelPhoto.get(pager.getCurrentItem()).picurl;
                    // Copies the file already held in ImageLoader's disc cache for this picture
                    // instead of downloading picurl again.
                    String cachePath = ImageLoader.getInstance().getDiscCache().get(path).getPath();
                    String name = ShowWebImageActivity.getImageName(cachePath);
                    // The destination is Download/<name>.jpg under the external storage root, with
                    // the name derived from the cache file path.
                    String despath =Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/"+name+".jpg";
                    ShowWebImageActivity.saveImage(ReadPicsDetailActivity.this,cachePath,despath);
                }
            }
        });
    }

    private void initBottomBar() {

        mBottomBar = findViewById(R.id.bottom_bar_comment);
        // Hides the linear_comment view of the bottom bar layout, leaving the edit box and the
        // button.
        mBottomBar.findViewById(R.id.linear_comment).setVisibility(View.GONE);
        mEditTextComment = (EditText) mBottomBar.findViewById(R.id.comment_edit);
        // A focusable bar lets onPostExecute pull focus off the edit box; that fires the focus
        // listener below and returns Mode to 0.
        mBottomBar.setFocusable(true);
        mBottomBar.setFocusableInTouchMode(true);
        mBtn_bottom = (ImageView) mBottomBar.findViewById(R.id.btn_comment_submmit);
        mBtn_bottom.setImageResource(R.drawable.icon_pics_comment_list);
        mEditTextComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Mode = 1;
                    mBtn_bottom.setImageResource(R.drawable.icon_ok);
                } else {
                    Mode = 0;
                    mBtn_bottom.setImageResource(R.drawable.icon_pics_comment_list);
                }
            }
        });
    }


    /**
     * Dispatches on Mode: 0 opens the comment list for this docid; 1 posts the comment if the user
     * is logged in, or opens the login screen.
     */
    public void onBtnCommentSubmitClick(View v) {

        if (Mode == 0) {
            Intent intent = new Intent(this, CommentListActivity.class);
            intent.putExtra(CommentListFragment.EXTRA_TID, item.docid);
            intent.putExtra("acticletitle", item.MetaDataTitle);
            startActivity(intent);
        } else if (UserInfo.hasLogin()) {
            // The text is captured here, before the task's onPreExecute clears the box, so the
            // clearing does not change what is posted.
            String commentcontent = mEditTextComment.getText().toString().trim();
            String url = "https://forum.example/api.php?mod=xzksCommentpost&topicid=" + item.docid;
            CommentTask task = createTask();
            // Params are passed in the order url, comment text, article title.
            String[] params = {url,commentcontent,item.MetaDataTitle };
            task.execute(params);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    private CommentTask createTask() {
        CommentTask task = new CommentTask(this){
            protected void onPreExecute() {
                super.onPreExecute();
                InputMethodManager imm= (InputMethodManager)ReadPicsDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditTextComment.getWindowToken(), 0);
                // Empty or whitespace-only input shows a toast and cancels the task; otherwise the
                // box is cleared.
                if(TextUtils.isEmpty(mEditTextComment.getText().toString().trim())){
                    Toast.makeText(ReadPicsDetailActivity.this,"评论内容不能为空",Toast.LENGTH_SHORT).show();
                    cancel(true);
                }else {
                    mEditTextComment.setText("");
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Moving focus to the bar fires the focus listener, which resets Mode to 0; the
                // icon is also reset here directly.
                mBottomBar.requestFocus();
                mBtn_bottom.setImageResource(R.drawable.icon_pics_comment_list);
            }
        };
        return task;
    }

    @Override
    protected void initializeTopBar(TopBar topbar) {
        if (topbar != null) {
            topbar.setTitleText("读图");
        }
    }
    public void onBtnShareClick(View v) {
        String imageurl = "";
        // Always shares the first picture's URL, whichever page is current, or an empty string
        // when there are no pictures or that URL is blank.
        if(item.RelPhoto!=null && item.RelPhoto.size()>0 && !TextUtils.isEmpty(item.RelPhoto.get(0).picurl)){
            imageurl = item.RelPhoto.get(0).picurl;
        }
        ShareSDKUtil.showShare(this, item.MetaDataTitle, imageurl,item.docURL, item.MetaDataTitle);
    }

}
