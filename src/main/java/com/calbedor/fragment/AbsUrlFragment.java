/*
 * Fragment whose content is defined by a URL and a title in its arguments. Showing it runs
 * display, which updates the activity's TopBar and then calls onDisplay. A top-level fragment is
 * shown on every resume. A nested one is shown only after notifyDisplay, which waits for onResume
 * if the fragment is not yet resumed.
 */
package com.calbedor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.view.TopBar;

/**
 * 以一个数据地址（参数 EXTRA_URL）和标题（参数 EXTRA_TITLE）为内容的 Fragment。
 * 显示时（notifyDisplay，或作为页面的顶层 Fragment 恢复时）先更新页面的标题栏，再调用 onDisplay。
 */
public abstract class AbsUrlFragment extends Fragment {
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TITLE = "title";

	/**
	 * Set by notifyDisplay and cleared by display, so a pending request is handled once, on the
	 * next resume.
	 */
	private boolean mDisplayPending;

	public String getUrl() {
		Bundle args = getArguments();
		return args == null ? null : args.getString(EXTRA_URL);
	}

	public String getTitle() {
		Bundle args = getArguments();
		return args == null ? null : args.getString(EXTRA_TITLE);
	}

	/**
	 * 标题栏上显示的标题
	 */
	public String getTopTitle() {
		return getTitle();
	}

	/**
	 * 通知该 Fragment 已显示给用户；尚未恢复时等到 onResume 再处理
	 */
	public void notifyDisplay() {
		mDisplayPending = true;
		if (isResumed()) {
			display();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 页面的顶层 Fragment 恢复即是显示；ViewPager 中的页由 TabFragment 通知
		if (mDisplayPending || getParentFragment() == null) {
			display();
		}
	}

	private void display() {
		mDisplayPending = false;
		TopBar topbar = getTopBar();
		if (topbar != null) {
			updateTopBar(topbar);
		}
		onDisplay();
	}

	/**
	 * 显示给用户时调用
	 */
	public void onDisplay() {
	}

	/**
	 * 显示时更新页面的标题栏
	 */
	protected void updateTopBar(TopBar topbar) {
		String title = getTopTitle();
		if (title != null) {
			topbar.setTitleText(title);
		}
	}

	/**
	 * 所在页面的标题栏，没有时为 null
	 */
	public TopBar getTopBar() {
		FragmentActivity activity = getActivity();
		// Only TRSFragmentActivity hosts have a TopBar; any other host, or a detached fragment,
		// gives null.
		return activity instanceof TRSFragmentActivity ? ((TRSFragmentActivity) activity).getTopBar() : null;
	}
}
