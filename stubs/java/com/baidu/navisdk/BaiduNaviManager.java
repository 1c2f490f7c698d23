/*
 * Stand-in for the Baidu Navi SDK's BaiduNaviManager. Navigation is a device service the stand-in
 * does not have: initEngine reports a started engine and an accepted key (there is no engine to
 * start and no key server to ask), and launchNavigator hands the route's ends straight to
 * OnStartNavigationListener.onJumpToNavigator, in a Bundle with these keys:
 *   "start_lon", "start_lat" (double), "start_name" (String): the start point;
 *   "end_lon", "end_lat" (double), "end_name" (String): the end point.
 * Route mode, GPS use and strategy have no meaning without a route planner and are not passed on.
 */
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	private BaiduNaviManager() {
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public void initEngine(Activity activity, String sdcardDir,
			BNaviEngineManager.NaviEngineInitListener engineListener, LBSAuthManagerListener authListener) {
		if (engineListener != null) {
			engineListener.engineInitStart();
			engineListener.engineInitSuccess();
		}
		if (authListener != null) {
			authListener.onAuthResult(0, "");
		}
	}

	public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int routeMode,
			boolean realGps, int strategy, OnStartNavigationListener listener) {
		Bundle bundle = new Bundle();
		bundle.putDouble("start_lon", start.longitude);
		bundle.putDouble("start_lat", start.latitude);
		bundle.putString("start_name", start.name);
		bundle.putDouble("end_lon", end.longitude);
		bundle.putDouble("end_lat", end.latitude);
		bundle.putString("end_name", end.name);
		listener.onJumpToNavigator(bundle);
	}
}
