/*
 * Stand-in for the JPush client's JPushInterface. There is no push service here: the stand-in
 * keeps the on/off state (resumePush, stopPush, isPushStopped) and the alias and tags it was
 * given, and answers setAliasAndTags through the callback on the main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	private static boolean sStopped;
	private static String sAlias;
	private static Set<String> sTags;

	private JPushInterface() {
	}

	/** Nothing to set up: the stand-in has no service to connect to. */
	public static void init(Context context) {
	}

	public static synchronized void resumePush(Context context) {
		sStopped = false;
	}

	public static synchronized void stopPush(Context context) {
		sStopped = true;
	}

	public static synchronized boolean isPushStopped(Context context) {
		return sStopped;
	}

	/**
	 * A null alias or null tags leave the kept ones as they are; "" clears the alias and an empty
	 * set the tags.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			if (alias != null) {
				sAlias = alias;
			}
			if (tags != null) {
				sTags = new HashSet<String>(tags);
			}
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Always reports code 0 on the main thread, whereas the JPush client reports
					// the server's result, which can be an error code.
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}
}
