/*
 * Right sliding menu that supplies QSSettingFragment as its settings page.
 */
package com.calbedor.tibetqs.fragment;

import com.calbedor.main.slidingmenu.RightMenuFragment;
import com.calbedor.main.slidingmenu.SettingFragment;

public class QSRightMenuFragment extends RightMenuFragment {

	@Override
	public SettingFragment createSettingFragment() {
		return new QSSettingFragment();
	}
}
