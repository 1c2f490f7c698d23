/*
 * Forwards error logs to android.util.Log in debug builds only, and writes "null" for a null
 * message.
 */
package com.calbedor.util.log;

import com.calbedor.tibetqs.BuildConfig;

/**
 * 日志：只在调试版输出
 */
public class Log {

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.e(tag, msg == null ? "null" : msg);
		}
	}
}
