/*
 * Shows a leader's profile page inside a PlazaWebFragment. onCreate builds the fragment's
 * arguments from the launching intent: the given URL with "?agent=app" appended, a header layout,
 * the title, and a flag that turns off the image gallery. It then places the fragment in the
 * content container. The top bar takes its title from the serialized ListItem extra, and Back
 * steps through the web view's history before leaving the activity.
 */
package com.calbedor.tibetqs.search.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.fragment.WebViewFragment;
import com.calbedor.tibetqs.R;
import com.calbedor.tibetqs.fragment.PlazaWebFragment;
import com.calbedor.types.ListItem;
import com.calbedor.view.TopBar;

/**
 * 风采详情
 *
 */
public class LeaderDetailActivity extends TRSFragmentActivity {
	
	private ImageView image_avatar;
	private TextView mTxt_experience;
	private TextView mTxt_position;
	private LinearLayout mLinearNews;
	private LinearLayout mListComment;
	
	private View mLoadingView;
	
	private ListItem listItem;
	
	public final static String EXTRA_URL = WebViewFragment.EXTRA_URL;
	
	public static String EXTRA_ITEM ="listitem";
	
	PlazaWebFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leader_detail);
		listItem = (ListItem) getIntent().getSerializableExtra(EXTRA_ITEM);
		
		fragment = new PlazaWebFragment();
		Bundle bundle = new Bundle();
		bundle.putString(WebViewFragment.EXTRA_URL, getIntent().getStringExtra(EXTRA_URL)+"?agent=app");
		bundle.putInt("header_res_id", com.calbedor.mobile.R.layout.common_sub_title);
		bundle.putString("title", getIntent().getStringExtra("title"));
		bundle.putBoolean("isshowimagegallery", false);
		fragment.setArguments(bundle);

		getSupportFragmentManager().beginTransaction().replace(com.calbedor.mobile.R.id.content, fragment).commit();
		
		fragment.notifyDisplay();
	}

	@Override
	protected void initializeTopBar(TopBar topbar) {
		topbar.setTitleText(listItem.getTitle());
	}
	
	

	@Override
	public void onBackPressed() {
		// Each check guards the next, because the fragment's web view may not exist yet; Back
		// stays in the page only while history is left.
		if(fragment!=null && fragment.getWebView()!=null && fragment.getWebView().canGoBack()){
			fragment.getWebView().goBack();
		}else{
			super.onBackPressed();
		}
	}

}
