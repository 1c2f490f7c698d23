/*
 * Right drawer fragment: it inflates right_menu and puts the subclass's createSettingFragment()
 * into setting_container.
 */
package com.calbedor.main.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.mobile.R;

/**
 * 右侧菜单：放置 createSettingFragment() 创建的设置页
 */
public abstract class RightMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.right_menu, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This runs only on first creation; after recreation the child manager restores the
		// existing settings fragment, and replacing it would throw the restored one away.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction()
					.replace(R.id.setting_container, createSettingFragment()).commit();
		}
	}

	public abstract SettingFragment createSettingFragment();
}
