/*
 * Loads a URL's JSON through RemoteDataService on a background task. The outcome is reported on
 * the main thread, either as data plus a flag saying whether it came from the cache, or as an
 * error. onStart runs before the task is submitted, and onEnd runs after every outcome, including
 * when onDataReceived throws.
 */
package com.calbedor.wcm;

import android.content.Context;

import com.calbedor.util.AsyncTask;

import java.io.IOException;

/**
 * 取一个 JSON 地址的数据，交给 onDataReceived。start 先用本地缓存，没有缓存才取服务器；
 * startRemote 取服务器，失败时退回缓存；startAlwaysRemote 只取服务器。
 */
public abstract class LoadWCMJsonTask {

	private final RemoteDataService mService;

	public LoadWCMJsonTask(Context context) {
		mService = new RemoteDataService(context);
	}

	/**
	 * @param data 取到的数据
	 * @param isCache 数据是否来自本地缓存
	 */
	public abstract void onDataReceived(String data, boolean isCache) throws Exception;

	public abstract void onError(Throwable t);

	/** 开始加载前，在主线程调用 */
	protected void onStart() {
	}

	/** 加载结束（成功或失败）后，在主线程调用 */
	protected void onEnd() {
	}

	public void start(String url) {
		load(url, true, false);
	}

	public void startRemote(String url) {
		load(url, false, true);
	}

	public void startAlwaysRemote(String url) {
		load(url, false, false);
	}

	private void load(final String url, final boolean cacheFirst, final boolean cacheOnError) {
		onStart();
		new AsyncTask<Object, Object, Object[]>() {
			@Override
			protected Object[] doInBackground(Object... params) {
				// The cache is read only in the modes that can use it.
				String cached = cacheFirst || cacheOnError ? mService.readCache(url) : null;
				if (cacheFirst && cached != null) {
					return new Object[] {cached, true};
				}
				try {
					String data = mService.fetchString(url);
					mService.writeCache(url, data);
					return new Object[] {data, false};
				} catch (IOException e) {
					if (cacheOnError && cached != null) {
						return new Object[] {cached, true};
					}
					// A one-element array marks failure. onPostExecute tells it apart from the
					// two-element data case by its length.
					return new Object[] {e};
				}
			}

			@Override
			protected void onPostExecute(Object[] result) {
				try {
					if (result.length == 1) {
						onError((Throwable) result[0]);
					} else {
						// An exception thrown by onDataReceived goes to onError, and onEnd still
						// runs.
						onDataReceived((String) result[0], (Boolean) result[1]);
					}
				} catch (Exception e) {
					onError(e);
				} finally {
					onEnd();
				}
			}
		}.execute();
	}
}
