/*
 * Overrides the collect and message-center buttons of the shared settings page. Each opens its
 * screen for a logged-in user and the login screen otherwise.
 */
package com.calbedor.tibetqs.fragment;

import android.content.Intent;
import android.view.View;

import com.calbedor.main.slidingmenu.SettingFragment;
import com.calbedor.tibetqs.activity.MessageCenterActivity;
import com.calbedor.tibetqs.collect.QSCollectActicity;
import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.UserInfo;

/**
 * 快搜西藏的设置页：我的收藏、消息中心都是当前用户的，未登录时先打开登录页
 */
public class QSSettingFragment extends SettingFragment {

	@Override
	protected void onBtnCollectClick(View view) {
		open(QSCollectActicity.class);
	}

	@Override
	protected void onBtnMessageCenterClick(View view) {
		open(MessageCenterActivity.class);
	}

	private void open(Class<?> screen) {
		// Login is checked on every tap, so after logging in the next tap opens the screen.
		startActivity(new Intent(getActivity(), UserInfo.hasLogin() ? screen : LoginActivity.class));
	}
}
