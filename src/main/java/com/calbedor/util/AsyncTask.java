/*
 * Runs doInBackground on a shared cached thread pool and posts progress and result callbacks to a
 * Handler on the main looper. execute calls onPreExecute on the calling thread and then submits
 * the work. When the work ends, the posted runnable reads mCancelled at that moment to choose
 * between onCancelled and onPostExecute. cancel only sets the volatile flag and cancels the
 * Future, so a running doInBackground has to poll isCancelled to stop early.
 */
package com.calbedor.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 与 android.os.AsyncTask 相同用法的后台任务：doInBackground 在后台线程执行，
 * 其余回调都在主线程执行。
 */
public abstract class AsyncTask<Params, Progress, Result> {

	/**
	 * All tasks share this pool. A cached pool starts a new thread whenever none is idle, so tasks
	 * do not queue behind each other.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static Handler sHandler;

	private volatile boolean mCancelled;
	private Future<?> mFuture;

	private static synchronized Handler getHandler() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return mCancelled;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		mCancelled = true;
		// Before execute has submitted anything, mFuture is null, so cancel returns true without
		// touching a Future.
		return mFuture == null || mFuture.cancel(mayInterruptIfRunning);
	}

	protected final void publishProgress(final Progress... values) {
		if (mCancelled) {
			return;
		}
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				onProgressUpdate(values);
			}
		});
	}

	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		onPreExecute();
		if (mCancelled) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					onCancelled();
				}
			});
			return this;
		}
		mFuture = EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				if (!mCancelled) {
					result = doInBackground(params);
				}
				final Result r = result;
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						if (mCancelled) {
							onCancelled();
						} else {
							onPostExecute(r);
						}
					}
				});
			}
		});
		return this;
	}
}
