/*
 * Turns push delivery on and off through JPushInterface and keeps the user's choice in a private
 * preferences file. initialize, run at startup, resumes push unless save last stored false.
 */
package com.calbedor.push;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

public class PushAPI {
	
	public static void open(Context context) {
		JPushInterface.resumePush(context.getApplicationContext());
	}

	public static void close(Context context) {
		JPushInterface.stopPush(context.getApplicationContext());
	}

	
	public static void initialize(Context context) {
		SharedPreferences sp = context.getSharedPreferences("Push_Service",
				Context.MODE_PRIVATE);
		// A missing flag counts as enabled, so push resumes on a fresh install.
		boolean isPush = sp.getBoolean("PushService", true);
		if (isPush) {
			PushAPI.open(context);
		}
	}

	/**
	 * Writes the flag that initialize reads.
	 */
	public static void save(Context context, boolean service) {
		SharedPreferences push = context.getSharedPreferences("Push_Service",
				Context.MODE_PRIVATE);
		push.edit().putBoolean("PushService", service).commit();
	}
}
