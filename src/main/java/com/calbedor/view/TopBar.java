/*
 * A title bar whose left icon, title text and right icon come from the inflated layout. The title
 * area shows either the text or a logo ImageView that this class adds itself. setTitleText and
 * addTitleLogo switch between the two, so whichever is called last wins.
 */
package com.calbedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.mobile.R;

/**
 * 页面顶部的标题栏：左按钮、标题（文字或标志图）、右按钮。
 * 子视图在布局中声明（见 common_title），按钮的点击由布局的 android:onClick 交给所在 Activity。
 */
public class TopBar extends RelativeLayout {
	private ImageView mLeftButton;
	private TextView mTitle;
	private ImageView mRightButton;
	private ImageView mTitleLogo;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children exist only after inflation finishes; before that, every accessor and setter
		// sees null.
		mLeftButton = (ImageView) findViewById(R.id.topbar_left_icon);
		mTitle = (TextView) findViewById(R.id.topbar_title);
		mRightButton = (ImageView) findViewById(R.id.topbar_right_icon);
	}

	/**
	 * 显示标题文字，同时去掉标志图
	 */
	public void setTitleText(String title) {
		// Removing the logo view lets a later addTitleLogo build it again with new margins.
		if (mTitleLogo != null) {
			removeView(mTitleLogo);
			mTitleLogo = null;
		}
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}

	public String getTitleText() {
		return mTitle.getText().toString();
	}

	/**
	 * 在标题位置显示标志图，上下各留出给定的边距（px）
	 */
	public void addTitleLogo(int resId, int marginTop, int marginBottom) {
		// The logo view is created once. Its margins apply only on that first call, and later
		// calls just swap the image.
		if (mTitleLogo == null) {
			mTitleLogo = new ImageView(getContext());
			mTitleLogo.setAdjustViewBounds(true);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			params.addRule(CENTER_IN_PARENT);
			params.topMargin = marginTop;
			params.bottomMargin = marginBottom;
			addView(mTitleLogo, params);
		}
		mTitleLogo.setImageResource(resId);
		mTitle.setVisibility(View.GONE);
	}

	public ImageView getLeftButton() {
		return mLeftButton;
	}

	public ImageView getRightButton() {
		return mRightButton;
	}
}
