package com.calbedor.tibetqs.fragment;

import com.calbedor.main.slidingmenu.SettingFragment;

/**
 * 快搜西藏的设置页
 */
public class QSSettingFragment extends SettingFragment {
}
