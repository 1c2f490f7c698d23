/*
 * Logs the user out locally, shows the given message as a long toast when it has visible text, and
 * opens LoginActivity.
 */
package com.calbedor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.UserInfo;

/**
 * 服务器答登录已过期（code 1001）：本地退出登录，提示服务器的消息，打开登录页
 */
public class ReLoginUtil {

	public static void ReLogin(Context context, String message) {
		UserInfo.logout(context);
		if (!StringUtil.isEmpty(message)) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
		Intent intent = new Intent(context, LoginActivity.class);
		// Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
