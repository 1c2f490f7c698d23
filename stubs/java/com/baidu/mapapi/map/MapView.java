/*
 * Stand-in for the Baidu Map SDK's MapView: a plain View (it draws no map) that owns the BaiduMap
 * the app talks to. Layouts inflate it as com.baidu.mapapi.map.MapView.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap mMap = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** The stand-in draws no zoom controls, so there is nothing to show or hide. */
	public void showZoomControls(boolean show) {
	}

	/** Lifecycle hooks of the real renderer; the stand-in renders nothing, so they have no work. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
