/*
 * Stand-in for the Baidu Map SDK's BaiduMap: the map controller. It draws nothing; it keeps what
 * the app puts on the map (overlays such as markers with their icons, the shown info window, the
 * centre and zoom level) so that a run can read them back with getOverlays(), getInfoWindow(),
 * getMapCenter() and getZoom(). The stand-in map receives no touches: performMarkerClick(Marker)
 * stands for a tap on a marker, and map clicks never happen.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private InfoWindow mInfoWindow;
	private LatLng mCenter;
	private float mZoom = 12f;
	private OnMarkerClickListener mMarkerClickListener;

	BaiduMap() {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		mOverlays.add(overlay);
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		mOverlays.clear();
		mInfoWindow = null;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			mCenter = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			mZoom = update.zoom;
		}
	}

	public void showInfoWindow(InfoWindow window) {
		mInfoWindow = window;
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	/** Not kept: the stand-in map is never clicked. */
	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	/** A tap on the marker: the marker click listener gets it, as on the real map. */
	public boolean performMarkerClick(Marker marker) {
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}

	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(mOverlays);
	}

	/** The info window shown now, or null. */
	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	/** The centre set by the last MapStatusUpdate that had one, or null if none was set yet. */
	public LatLng getMapCenter() {
		return mCenter;
	}

	public float getZoom() {
		return mZoom;
	}
}
