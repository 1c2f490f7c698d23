/*
 * Stand-in for PoiOverlay, the overlay helper Baidu ships as demo source with its Map SDK: puts a
 * marker on the map for each place of a PoiResult and turns a tap on one of them into
 * onPoiClick(index). The markers use a framework icon (the stand-in has no art of its own).
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap mBaiduMap;
	private PoiResult mPoiResult;
	/** Marker i belongs to place i of the result; null where a place has no point. */
	private final List<Marker> mMarkers = new ArrayList<Marker>();

	public PoiOverlay(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void setData(PoiResult result) {
		mPoiResult = result;
	}

	public PoiResult getPoiResult() {
		return mPoiResult;
	}

	public void addToMap() {
		mMarkers.clear();
		if (mPoiResult == null || mPoiResult.getAllPoi() == null) {
			return;
		}
		for (PoiInfo info : mPoiResult.getAllPoi()) {
			Marker marker = null;
			if (info.location != null) {
				marker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(info.location)
						.icon(BitmapDescriptorFactory.fromResource(android.R.drawable.ic_dialog_map)));
			}
			mMarkers.add(marker);
		}
	}

	/** Centres the map on the markers and zooms so that all of them fit. */
	public void zoomToSpan() {
		double north = -90, south = 90, east = -180, west = 180;
		boolean any = false;
		for (Marker marker : mMarkers) {
			if (marker != null) {
				LatLng p = marker.getPosition();
				north = Math.max(north, p.latitude);
				south = Math.min(south, p.latitude);
				east = Math.max(east, p.longitude);
				west = Math.min(west, p.longitude);
				any = true;
			}
		}
		if (!any) {
			return;
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((north + south) / 2, (east + west) / 2)));
		// Level z shows about 360 / 2^z degrees across.
		double span = Math.max(north - south, east - west);
		float zoom = span <= 0 ? 18f : (float) Math.floor(Math.log(360 / span) / Math.log(2));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(Math.max(3f, Math.min(18f, zoom))));
	}

	/** Called with the index of the tapped place; return true when the tap is handled. */
	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		int index = marker == null ? -1 : mMarkers.indexOf(marker);
		return index >= 0 && onPoiClick(index);
	}
}
