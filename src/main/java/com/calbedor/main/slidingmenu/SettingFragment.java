/*
 * Settings panel. It embeds a UserInfoFragment and forwards the collect and message-center buttons
 * to hooks, which do nothing in this class. It binds the push switch to PushAPI: the switch starts
 * from JPush's current stopped state, and each toggle saves the choice and then opens or closes
 * push.
 */
package com.calbedor.main.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import cn.jpush.android.api.JPushInterface;

import com.calbedor.mobile.R;
import com.calbedor.push.PushAPI;
import com.calbedor.userinfo.UserInfoFragment;

/**
 * 设置页（右侧菜单的内容）：用户头部、我的收藏、消息中心、推送开关。
 * 收藏和消息中心由子类打开（onBtnCollectClick、onBtnMessageCenterClick）。
 */
public class SettingFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This is skipped on restore, when the child manager already holds the restored
		// UserInfoFragment.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction()
					.replace(R.id.user_info_container, new UserInfoFragment()).commit();
		}
		view.findViewById(R.id.btn_collect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnCollectClick(v);
			}
		});
		view.findViewById(R.id.btn_messagecenter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnMessageCenterClick(v);
			}
		});
		CompoundButton pushSwitch = (CompoundButton) view.findViewById(R.id.push_switch);
		// The checked state is set before the listener is attached, so this first value does not
		// call onPushSwitched.
		pushSwitch.setChecked(!JPushInterface.isPushStopped(getActivity()));
		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onPushSwitched(isChecked);
			}
		});
	}

	/**
	 * 推送开关：保存设置并打开或停止推送
	 */
	protected void onPushSwitched(boolean on) {
		// The choice is saved before push is opened or closed.
		PushAPI.save(getActivity(), on);
		if (on) {
			PushAPI.open(getActivity());
		} else {
			PushAPI.close(getActivity());
		}
	}

	/**
	 * 我的收藏
	 */
	protected void onBtnCollectClick(View view) {
	}

	/**
	 * 消息中心
	 */
	protected void onBtnMessageCenterClick(View view) {
	}
}
