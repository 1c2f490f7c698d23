/*
 * Lets a user view or give a rating for the item named by the "tid" extra. EXTRA_ISSCORED chooses
 * the mode: false shows a selectable list and a submit button, true shows the average, the number
 * of raters and one bar per score. initData fetches the current rating and parseScoreInfo fills
 * the views. SubmitScore posts the chosen score; on a success message it switches to display mode
 * and reloads. isScored is the shared state, and both back paths use it to return RESULT_CODE.
 */
package com.calbedor.tibetqs.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.QsApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.activity.ActiveDetailActivity;
import com.calbedor.tibetqs.search.adapter.ScoreAdapter;
import com.calbedor.tibetqs.utils.ToastUtils;
import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.util.ReLoginUtil;
import com.calbedor.util.Tool;
import com.calbedor.view.TopBar;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评分相关，分为两种方式：1. 根据tid获取当前评分评分页面，添加评分功能
 * 2 根据tid获取当前评分，只展示评分及评分人数，不能添加评分。从创建方式中isScored区分。
 *
 */
public class ScoreActivity extends TRSFragmentActivity{
	
	private ListView mListView;
	
	private TextView mTxt_score;
	private TextView mTxt_pepolenum;
	private View mBtnSubmit;
	
	private View mScoreInfoView;
	private View mScoreOne;
	private View mScoreTwo;
	private View mScoreThree;
	private View mScoreFour;
	private View mScoreFive;
	
	private View mLoadingView;
	
	private ScoreAdapter adapter;
	
	private String tid = null;
	
	public final static String EXTRA_ISSCORED = "isscored";
	
	/**
	 * Starts from EXTRA_ISSCORED and becomes true after a successful submit; it decides which
	 * views show, whether load errors are toasted and whether RESULT_CODE is returned.
	 */
	public boolean isScored = false;
	
	public static final int RESULT_CODE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		tid = getIntent().getStringExtra("tid");
		isScored = getIntent().getBooleanExtra(EXTRA_ISSCORED, false);
		initView();
		
		// Without a tid nothing is fetched, so the views keep their layout defaults.
		if(!TextUtils.isEmpty(tid)){
			initData();
		}
	}
	
	private void initView(){
		mTxt_score = (TextView)findViewById(R.id.current_score);
		mTxt_pepolenum = (TextView)findViewById(R.id.scored_num);
		mListView = (ListView)findViewById(R.id.score_list);
		adapter = new ScoreAdapter(this);
		mListView.setAdapter(adapter);
		// A tap only marks the row in the adapter; SubmitScore reads the chosen score back from
		// the adapter.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("", "itemclick position:"+position);
				adapter.setCheckedPosition(position);
			}
		});
		
		mBtnSubmit = findViewById(R.id.btn_score_submit);
		
		mScoreInfoView = findViewById(R.id.score_info);
		mScoreOne = findViewById(R.id.score_one);
		mScoreTwo = findViewById(R.id.score_two);
		mScoreThree = findViewById(R.id.score_three);
		mScoreFour = findViewById(R.id.score_four);
		mScoreFive = findViewById(R.id.score_five);
		mLoadingView = findViewById(R.id.loading_view);
		
		// In rating mode the list stays visible and the submit listener is attached; in display
		// mode the hidden button gets no action.
		if(isScored){
			mBtnSubmit.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			mScoreInfoView.setVisibility(View.VISIBLE);
		} else {
			mBtnSubmit.setVisibility(View.VISIBLE);
			mScoreInfoView.setVisibility(View.GONE);
			mBtnSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SubmitScore();
				}
			});
		}
		
	}
	
	private void initData(){
		mLoadingView.setVisibility(View.VISIBLE);
		// The tid string is inserted verbatim after the "&", so whatever text it holds becomes
		// part of the query.
		String SCORE_INFO = "http://forum.example/api.php?mod=xzksCommentPingfeninfo&%s";
		String url = String.format(SCORE_INFO, tid);
		Log.e("WLH","SCORE_INFO url:"+url);
		
		RemoteDataService rd = new RemoteDataService(this);
		rd.alwaysLoadJSON(url, new BaseDataAsynCallback(){

			@Override
			public void onDataLoad(String _resultJsonString, boolean bIsChanged) {
				mLoadingView.setVisibility(View.GONE);
				parseScoreInfo(_resultJsonString);
			}

			@Override
			public void onError(String strMessage) {
				mLoadingView.setVisibility(View.GONE);
				// Load failures are reported only in display mode; in rating mode they stay
				// silent.
				if(isScored)
				Toast.makeText(ScoreActivity.this, "获取评分信息失败", Toast.LENGTH_SHORT).show();
			}});
		
	}
	
	private void parseScoreInfo(String _resultJsonString){
		if(!TextUtils.isEmpty(_resultJsonString)){
			try {
				JSONObject helper = new JSONObject(_resultJsonString);
				int code = helper.getInt("code");
				// Code 0 means data is present. "fenshu" is the average and "num" the number of
				// raters, both shown in every mode, while the five per-score counts drive the bars
				// only in display mode.
				if(code == 0){
					float score = (float) helper.getJSONObject("data").getDouble("fenshu");
					mTxt_score.setText(""+score);
					
					int people_num = helper.getJSONObject("data").getInt("num");
					mTxt_pepolenum.setText(""+people_num);
					
					int one = helper.getJSONObject("data").getInt("one");
					int two = helper.getJSONObject("data").getInt("two");
					int three = helper.getJSONObject("data").getInt("three");
					int four = helper.getJSONObject("data").getInt("four");
					int five = helper.getJSONObject("data").getInt("five");
					if(isScored){
						bundleScoreProgress(one,two,three,four,five,people_num);
					}
				}
				else
				{
					if(isScored)
					Toast.makeText(this, "获取评分信息失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(isScored)
				Toast.makeText(this, "获取评分信息失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			if(isScored)
			Toast.makeText(this, "获取评分信息失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Each bar's width is its share of all raters times the screen width less 40dp. For example, 3
	 * of 12 raters with 1000px available gives a bar 250px wide, 5dp tall, with a 10dp top margin.
	 * The int counts arrive as floats, so the division keeps its fraction.
	 */
	private void bundleScoreProgress(float one,float two, float three, float four, float five, float num){
		int screenWidth = QsApplication.app().getScreenwidth()-Tool.dip2px(this, 40);
		float percent = one/num;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(screenWidth*percent), Tool.dip2px(this, 5));
		params.setMargins(0, Tool.dip2px(this, 10), 0, 0);
		mScoreOne.setLayoutParams(params);
		
		percent = two/num;
		params = new LinearLayout.LayoutParams((int)(screenWidth*percent), Tool.dip2px(this, 5));
		params.setMargins(0, Tool.dip2px(this, 10), 0, 0);
		mScoreTwo.setLayoutParams(params);
		
		percent = three/num;
		params = new LinearLayout.LayoutParams((int)(screenWidth*percent), Tool.dip2px(this, 5));
		params.setMargins(0, Tool.dip2px(this, 10), 0, 0);
		mScoreThree.setLayoutParams(params);
		
		percent = four/num;
		params = new LinearLayout.LayoutParams((int)(screenWidth*percent), Tool.dip2px(this, 5));
		params.setMargins(0, Tool.dip2px(this, 10), 0, 0);
		mScoreFour.setLayoutParams(params);
		
		percent = five/num;
		params = new LinearLayout.LayoutParams((int)(screenWidth*percent), Tool.dip2px(this, 5));
		params.setMargins(0, Tool.dip2px(this, 10), 0, 0);
		mScoreFive.setLayoutParams(params);
	}

	private void SubmitScore() {

		// A score of 0 from the adapter means nothing was chosen.
		if(adapter.getScore()==0){//当用户没有进行选择评分时
			ToastUtils.showToast(this, "您还未选择评分", Toast.LENGTH_SHORT);
		}else{
			//判断是否登录
			if(UserInfo.hasLogin()){
				int authorid=Integer.parseInt(UserInfo.getUid());
				String SCORE = "https://forum.example/api.php?mod=xzksCommentPingfen&%s&authorid=%s&fenshu=%s&token=%s";
				// Arguments follow the placeholders in order: tid, author id, chosen score, token.
				String url=String.format(SCORE, tid,authorid,adapter.getScore(),UserInfo.getToken());
				Log.e("WLH","SCORE tid:"+tid+" authorid:"+authorid+" fenshu:"+adapter.getScore());
				RemoteDataService rd = new RemoteDataService(this);
				rd.alwaysLoadJSON(url, new BaseDataAsynCallback(){
					@Override
					public void onDataLoad(String _result) {
						Log.e("","score_result:"+_result);
						String message =null;
						if(!TextUtils.isEmpty(_result)){
							try {
								JSONObject helper = new JSONObject(_result);
								int code = helper.getInt("code");
								message = helper.getString("message");
								// Code 1 only shows the server message and returns without
								// switching modes, and code 1001 hands the message to ReLoginUtil;
								// any other code, or JSON that fails to parse, falls through to
								// the checks below.
								if(code == 1){
									ToastUtils.showToast(ScoreActivity.this, message, Toast.LENGTH_SHORT);
									return;
								}else if(code == 1001){
									
									ReLoginUtil.ReLogin(ScoreActivity.this, message);
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// An empty or missing message becomes the default failure text.
						if(TextUtils.isEmpty(message)){
							message = "评分失败";
						}
						ToastUtils.showToast(ScoreActivity.this, message, Toast.LENGTH_SHORT);
						// Success is judged from the message text, not the code: only a message
						// containing "成功" switches to display mode and reloads the summary through
						// initData.
						if(message.contains("成功")){
							isScored = true;
							mBtnSubmit.setVisibility(View.GONE);
							mScoreInfoView.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
							initData();
						}
					}

					@Override
					public void onError(String url) {
					  ToastUtils.showToast(ScoreActivity.this, "评分失败", Toast.LENGTH_SHORT);
					}
					
				});
			}else{
				Intent intent=new Intent(ScoreActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		}

	}
	@Override
	protected void initializeTopBar(TopBar topbar) {
		if(topbar!=null){
			topbar.setTitleText("评分");
		}
	}
	
	@Override
	public void onBtnBackClick(View v) {
		// Both back paths report RESULT_CODE only when a score exists; the result intent names
		// ActiveDetailActivity but carries no extras.
		if(isScored){
			Intent intent=new Intent(ScoreActivity.this,ActiveDetailActivity.class);
			ScoreActivity.this.setResult(RESULT_CODE,intent);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		if(isScored){
			Intent intent=new Intent(ScoreActivity.this,ActiveDetailActivity.class);
			ScoreActivity.this.setResult(RESULT_CODE,intent);
		}
		finish();
	}
}
