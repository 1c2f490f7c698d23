/*
 * Stand-in for the Baidu Map SDK's MapPoi: a place label tapped on the map, the argument of
 * BaiduMap.OnMapClickListener.onMapPoiClick. The stand-in map is never tapped, so none is made.
 */
package com.baidu.mapapi.map;

public final class MapPoi {
	private MapPoi() {
	}
}
