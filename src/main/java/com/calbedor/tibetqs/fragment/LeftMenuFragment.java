/*
 * Inflates the left menu layout without attaching it to the container and adds no code of its own,
 * so all its click handling comes from the layout.
 */
package com.calbedor.tibetqs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.tibetqs.R;

/**
 * 左侧菜单：各项搜索入口，点击由布局的 android:onClick 交给 QsMainActivity
 */
public class LeftMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.left_menu, container, false);
	}
}
