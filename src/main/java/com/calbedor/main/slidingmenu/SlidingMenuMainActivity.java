/*
 * Main screen frame: a DrawerLayout whose left_drawer and right_drawer containers hold the
 * subclass's createLeftMenu and createRightMenu fragments. The title bar's left button, routed
 * through onBtnBackClick, toggles the left drawer, and the setting button toggles the right one.
 * The hide and isOpen helpers act on the same two Gravity sides.
 */
package com.calbedor.main.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.mobile.R;
import com.calbedor.view.TopBar;

/**
 * 带左右侧滑菜单的主界面：布局（getContentViewId）为 DrawerLayout（id drawer），
 * 左菜单放在 left_drawer，右菜单放在 right_drawer。标题栏左按钮开关左菜单，右按钮开关右菜单。
 */
public abstract class SlidingMenuMainActivity extends TRSFragmentActivity {
	private DrawerLayout mDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());
		mDrawer = (DrawerLayout) findViewById(R.id.drawer);
		// Both menus are replaced on every onCreate, recreation included, so the subclass
		// factories run each time.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.left_drawer, createLeftMenu())
				.replace(R.id.right_drawer, createRightMenu())
				.commit();
	}

	public abstract Fragment createLeftMenu();

	public abstract Fragment createRightMenu();

	protected abstract int getContentViewId();

	@Override
	protected void initializeTopBar(TopBar topbar) {
		// The left button gets a menu icon instead of a back arrow, to match onBtnBackClick
		// opening the left drawer.
		topbar.getLeftButton().setImageResource(R.drawable.icon_navbar_menu);
		topbar.getRightButton().setImageResource(R.drawable.icon_title_setting);
		topbar.getRightButton().setVisibility(View.VISIBLE);
	}

	/**
	 * 标题栏左按钮：开关左菜单
	 */
	@Override
	public void onBtnBackClick(View view) {
		toggle(Gravity.LEFT);
	}

	/**
	 * 标题栏右按钮：开关右菜单
	 */
	public void onBtnSettingClick(View view) {
		toggle(Gravity.RIGHT);
	}

	private void toggle(int gravity) {
		// An open drawer is closed and a closed one is opened.
		if (mDrawer.isDrawerOpen(gravity)) {
			mDrawer.closeDrawer(gravity);
		} else {
			mDrawer.openDrawer(gravity);
		}
	}

	public void hideLeftMenu() {
		mDrawer.closeDrawer(Gravity.LEFT);
	}

	public void hideRightMenu() {
		mDrawer.closeDrawer(Gravity.RIGHT);
	}

	public boolean isLeftMenuOpen() {
		return mDrawer.isDrawerOpen(Gravity.LEFT);
	}

	public boolean isRightMenuOpen() {
		return mDrawer.isDrawerOpen(Gravity.RIGHT);
	}
}
