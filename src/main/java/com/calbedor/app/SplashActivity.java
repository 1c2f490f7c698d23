/*
 * Splash screen that loads the first-class menu JSON in onCreate, has the subclass parse it
 * through createFirstClassMenu, and stores the result in the application object. It then calls
 * showMain once at least SPLASH_TIME has passed since onCreate. Parse and network failures show a
 * toast but still go on to showMain.
 */
package com.calbedor.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.calbedor.mobile.R;
import com.calbedor.types.FirstClassMenu;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

import org.json.JSONException;

/**
 * 启动页：取一级栏目，交给 createFirstClassMenu 解析后保存，启动页至少显示 SPLASH_TIME 后调用 showMain。
 */
public abstract class SplashActivity extends Activity {
	/**
	 * Minimum splash duration in milliseconds.
	 */
	public static final long SPLASH_TIME = 2000;

	private final Handler mHandler = new Handler();
	private long mStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStartTime = SystemClock.uptimeMillis();
		new RemoteDataService(this).loadJSON(getString(R.string.first_class_menu_url), new BaseDataAsynCallback() {
			@Override
			public void onDataLoad(String result) {
				try {
					TRSApplication.app().setFirstClassMenu(createFirstClassMenu(result));
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SplashActivity.this, R.string.data_parse_wrong, Toast.LENGTH_SHORT).show();
				}
				showMainDelayed();
			}

			@Override
			public void onError(String url) {
				Toast.makeText(SplashActivity.this, R.string.internet_unavailable, Toast.LENGTH_SHORT).show();
				showMainDelayed();
			}
		});
	}

	private void showMainDelayed() {
		// Remaining wait time: if loading took 500 ms the delay is 1500. If loading took 3000 ms
		// the delay is -1000, which is clamped to 0 below.
		long delay = SPLASH_TIME - (SystemClock.uptimeMillis() - mStartTime);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips showMain if the activity was closed while waiting.
				if (!isFinishing()) {
					showMain();
				}
			}
		}, Math.max(0, delay));
	}

	/**
	 * 一级栏目已取到，进入主界面
	 */
	protected abstract void showMain();

	/**
	 * 解析一级栏目数据
	 */
	public abstract FirstClassMenu createFirstClassMenu(String data) throws JSONException;
}
