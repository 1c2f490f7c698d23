/*
 * Base activity that looks up the TopBar with id topbar once and caches it. After onCreate has set
 * the layout, it lets subclasses set the bar up through initializeTopBar. Activities without a
 * TopBar skip this step.
 */
package com.calbedor.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calbedor.mobile.R;
import com.calbedor.view.TopBar;

/**
 * 各页面的基类：布局中有 TopBar（id topbar）时，在子类 onCreate 执行完后调用 initializeTopBar。
 */
public abstract class TRSFragmentActivity extends FragmentActivity {
	private TopBar mTopBar;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// onPostCreate runs after the subclass's onCreate, so the content view and the TopBar
		// already exist.
		super.onPostCreate(savedInstanceState);
		TopBar topbar = getTopBar();
		if (topbar != null) {
			initializeTopBar(topbar);
		}
	}

	/**
	 * 默认以页面标题作为标题栏文字
	 */
	protected void initializeTopBar(TopBar topbar) {
		CharSequence title = getTitle();
		topbar.setTitleText(title == null ? "" : title.toString());
	}

	public TopBar getTopBar() {
		if (mTopBar == null) {
			mTopBar = (TopBar) findViewById(R.id.topbar);
		}
		return mTopBar;
	}

	/**
	 * 标题栏左按钮：返回
	 */
	public void onBtnBackClick(View view) {
		finish();
	}
}
