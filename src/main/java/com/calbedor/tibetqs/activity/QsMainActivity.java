/*
 * Builds the main screen as a bottom bar with one radio button per first-class channel from the
 * application's menu, and each button swaps a fragment from FragmentFactory into R.id.content. The
 * left and right sliding menus come from the base class. The left-menu handlers close that menu
 * and then open SearchListActivity with a SEARCH_TYPE code. The settings button opens a post
 * dialog when the interact page is showing and otherwise defers to the base class. The back key
 * closes any open menu first, and it needs a second press within 1.5 seconds before the app exits.
 */
package com.calbedor.tibetqs.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.calbedor.app.FragmentFactory;
import com.calbedor.main.slidingmenu.SlidingMenuMainActivity;
import com.calbedor.tibetqs.QsApplication;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.fragment.InfoTabFragment;
import com.calbedor.tibetqs.fragment.LeftMenuFragment;
import com.calbedor.tibetqs.fragment.QSRightMenuFragment;
import com.calbedor.tibetqs.search.activity.SearchListActivity;
import com.calbedor.tibetqs.utils.XzqsConstants;
import com.calbedor.types.Channel;
import com.calbedor.util.Tool;
import com.calbedor.view.TopBar;

import java.util.ArrayList;
import java.util.Iterator;

public class QsMainActivity extends SlidingMenuMainActivity{
	private Context mContext = this;
	/**
	 * Replaced in onCreate by the application's channel list, and initTab then writes type and URL
	 * values onto the Channel objects held in it.
	 */
	private ArrayList<Channel> channelList = new ArrayList<Channel>();
	/**
	 * Index of the channel selected at start-up; nothing shown changes it from 0.
	 */
	private int tab = 0;
	private RadioGroup mBottomBar;
	private InfoTabFragment mFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mBottomBar = (RadioGroup) findViewById(R.id.qs_bottom_bar);
		mFragment = new InfoTabFragment();
		//获取一级栏目 然后调用fragmentfactory创建fragment
		if(QsApplication.app().getFirstClassMenu() == null){
			return;
		}
		this.channelList = QsApplication.app().getFirstClassMenu().getChannelList();
		if(channelList == null || channelList.size() <= 0){
			return;
		}
		// The buttons must be added before the next line, because getChildAt(tab) needs a child to
		// exist; the empty-list guard above prevents a null child there.
		initTab();
		mBottomBar.check(mBottomBar.getChildAt(tab).getId());
		FragmentManager fm = getSupportFragmentManager();
		// Shows the fragment for the initial tab, and each tab click later replaces it in the same
		// container.
		fm.beginTransaction().replace(R.id.content, FragmentFactory.createFragment(mContext, channelList.get(tab))).commit();
	}
	@Override
	public Fragment createLeftMenu() {
		return new LeftMenuFragment();
	}
	@Override
	public Fragment createRightMenu() {
		return new QSRightMenuFragment();
	}
	@Override
	protected int getContentViewId() {
		return R.layout.qs_main_sliding_menu;
	}
	private void initTab() {
		for(int i = 0;i<channelList.size();i++){
			
			// Inflated without a parent, so the layout params are set explicitly below before the
			// button is added.
			RadioButton btn = (RadioButton) 
					LayoutInflater.from(mContext).inflate(R.layout.radiobutton, null);
			setIcon(channelList.get(i).getTitle(), btn);
			btn.setText(channelList.get(i).getTitle());
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			// Splits the screen width evenly across the tabs, for example 1080 px with 5 channels
			// gives 216 px each; integer division drops any remainder.
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width/channelList.size(), LinearLayout.LayoutParams.MATCH_PARENT);
			btn.setLayoutParams(params);
			mBottomBar.addView(btn);
			// Copy of the loop index for the anonymous listener; the listener looks up the channel
			// when clicked, so the type and URL set below are already in place.
			final int finalI = i;
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FragmentManager fm = getSupportFragmentManager();
					fm.beginTransaction().replace(R.id.content, FragmentFactory.createFragment(mContext, channelList.get(finalI))).commit();
					
				}
			});
			// Assigns a type code, and for two titles a URL, by matching the tab title; a title
			// that matches none keeps whatever type the channel already had.
			String title = btn.getText().toString();
			if(title.equals("资讯")){
				channelList.get(i).setType("1");
			}
			else if(title.equals("便民")){
				channelList.get(i).setType("2");
			}
			else if(title.equals("优惠")){
				channelList.get(i).setType("103");
			}
			else if(title.equals("活动")){
				channelList.get(i).setType("5");
				channelList.get(i).setUrl("http://api-host.example/api.php?mod=activitylist");
			}
			else if(title.equals(getResources().getString(R.string.interact))){
				channelList.get(i).setType("9");
				channelList.get(i).setUrl("http://api-host.example/api.php?mod=xzksPlazafenlei");
			}
		}
	}
	private void setIcon(String title, RadioButton btn) {
		// Starts with the info icon so that an unmatched title still gets a drawable.
		Drawable drawable = getResources().getDrawable(R.drawable.bg_tabbar_info);
		if(title.equals("资讯")){
			drawable = getResources().getDrawable(R.drawable.bg_tabbar_info);
		}
		else if(title.equals("便民")){
			drawable = getResources().getDrawable(R.drawable.bg_tabbar_convenience);
		}
		else if(title.equals("优惠")){
			drawable = getResources().getDrawable(R.drawable.bg_tabbar_coupon);
		}
		else if(title.equals("活动")){
			drawable = getResources().getDrawable(R.drawable.bg_tabbar_act);
		}
		else if(title.equals(getResources().getString(R.string.interact))){
			drawable = getResources().getDrawable(R.drawable.bg_tabbar_piazza);
		}
		// setCompoundDrawables draws nothing without bounds, so the icon is fixed at a 30 dp
		// square and placed above the text.
		drawable.setBounds(0, 0,
				Tool.dip2px(this, 30), Tool.dip2px(this, 30)); 
		btn.setCompoundDrawables(null, drawable, null, null);
		
	}
	/**
	 * Linear search of the application's channel list that returns the first channel with an equal
	 * title, or null when none matches.
	 */
	private Channel getChannel(String name) {
		Channel channel = null;
		Iterator<Channel> iterator = QsApplication.app().getFirstClassMenu().getChannelList().iterator();
		while(iterator.hasNext()){
			channel = iterator.next();
			if(channel.getTitle().equals(name)){
				return channel;
			}
		}
		return null;
	}
	/**
	 * 显示发文对话框
	 */
	private void showPostDialog(){
		// Each of the three choices dismisses the dialog before it opens the next screen.
		final Dialog dialog = new Dialog(mContext,R.style.Transparent);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_post, null);
		view.findViewById(R.id.dialog_photo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				GotoPickPhoto();
			}
		});
		view.findViewById(R.id.dialog_video).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				takeVideo();
			}
		});
		view.findViewById(R.id.dialog_txt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent intent = new Intent(QsMainActivity.this,EditTxtPostActivity.class);
				startActivity(intent);
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	private void takeVideo() {
		Intent intent = new Intent(this,TakeVieoActivity.class);
		startActivity(intent);
	}
	/**
	 * 跳转到图片选择
	 */
	private void GotoPickPhoto() {
		Intent intent = new Intent(this, MediaPickerActivity.class);
		intent.putExtra(XzqsConstants.MEDIA_MODE, XzqsConstants.IMAGE);
		intent.putExtra(MediaPickerActivity.EXTRA_FROM_ACT, XzqsConstants.FROMACT_PICKER_IMAGE);
		startActivity(intent);
	}
	@Override
	public void onBtnSettingClick(View view) {
		// The post dialog is chosen only when the top bar exists and its title equals the interact
		// string.
		if(getTopBar()!=null && getTopBar().getTitleText().equals(this.getResources().getString(R.string.interact))){
			showPostDialog();
		}
		else{
			super.onBtnSettingClick(view);
		}
	}
	public void onXzQsClick(View view){
		hideLeftMenu();
		Intent intent = new Intent(this, LbxzActivity.class);
		startActivity(intent);
	}
	/**
	 * The search handlers differ only in the SEARCH_TYPE integer they pass; each closes the left
	 * menu first.
	 */
	public void onNewsSearchClick(View view) {
		hideLeftMenu();
		Intent intent = new Intent(this, SearchListActivity.class);
		intent.putExtra("SEARCH_TYPE", 0);
		startActivity(intent);
	}
	
	public void onLeaderSearchClick(View view) {
		hideLeftMenu();
		Intent intent = new Intent(this, SearchListActivity.class);
		intent.putExtra("SEARCH_TYPE", 5);
		startActivity(intent);
	}
	
	public void onWebNaviClick(View view) {
		hideLeftMenu();
		Intent intent = new Intent(this, SearchListActivity.class);
		intent.putExtra("SEARCH_TYPE", 1);
		startActivity(intent);
	}
	
	public void onWeiboSearchClick(View view) {
		hideLeftMenu();
		Intent intent = new Intent(this, SearchListActivity.class);
		intent.putExtra("SEARCH_TYPE", 2);
		startActivity(intent);
	}
	
	public void onWeixinSearchClick(View view) {
		hideLeftMenu();
		Intent intent = new Intent(this, SearchListActivity.class);
		intent.putExtra("SEARCH_TYPE", 3);
		startActivity(intent);
	}
	
	public void onYellowPageClick(View view) {
		hideLeftMenu();
		Intent intent = new Intent(this, SearchListActivity.class);
		intent.putExtra("SEARCH_TYPE", 4);
		startActivity(intent);
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long lastBackKeyDownTick = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// While either menu is open, back only closes the menus and consumes the event.
			if(isRightMenuOpen() || isLeftMenuOpen()){
				hideLeftMenu();
				hideRightMenu();
				return true;
			}
			long currentTick = System.currentTimeMillis();
			// 1.5 秒内再次按返回键才退出
			if(currentTick - lastBackKeyDownTick > 1500){
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				lastBackKeyDownTick = currentTick;
				return true;
			}
			// Stops the location client before default back handling. Any exception is only
			// logged, so the exit still goes ahead.
			try {
			QsApplication.app().getLocClient().stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	protected void initializeTopBar(TopBar topbar) {
		super.initializeTopBar(topbar);
		
	}
	
}
