/*
 * Stand-in for the Baidu Map SDK's PoiInfo: one place of a POI search answer (name and point).
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * The real PoiInfo also has fields such as address, city and uid, which this stub lacks.
 */
public class PoiInfo {
	public String name;
	public LatLng location;
}
