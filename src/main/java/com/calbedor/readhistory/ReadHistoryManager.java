/*
 * Stores, under each URL as key, the time in milliseconds when it was last marked, in the private
 * read_history preferences file. Each getInstance call builds a new manager over the application
 * context's preferences, so all instances share the same data.
 */
package com.calbedor.readhistory;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录每个地址最后一次刷新的时间
 */
public class ReadHistoryManager {
	private static final String DATA_NAME = "read_history";
	private final SharedPreferences mPrefs;

	private ReadHistoryManager(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
	}

	public static ReadHistoryManager getInstance(Context context) {
		return new ReadHistoryManager(context);
	}

	/**
	 * 最后一次刷新的时间（毫秒），从未刷新过为 0
	 */
	public long getTime(String url) {
		return mPrefs.getLong(url, 0);
	}

	public void markAsRead(String url) {
		// commit writes the time at once and waits for it.
		mPrefs.edit().putLong(url, System.currentTimeMillis()).commit();
	}
}
