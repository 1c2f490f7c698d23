/*
 * Inflates activity_lbxz only; nothing is loaded and no state is kept.
 */
package com.calbedor.tibetqs.activity;

import android.os.Bundle;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.tibetqs.R;

/**
 * 左侧菜单“快搜西藏”一项打开的页面。调用处只给出页面本身，没有内容的来源，
 * 所以只有标题栏（标题为页面标题）和返回按钮。
 */
public class LbxzActivity extends TRSFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lbxz);
	}
}
