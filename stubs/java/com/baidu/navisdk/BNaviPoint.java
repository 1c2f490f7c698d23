/*
 * Stand-in for the Baidu Navi SDK's BNaviPoint: a start or end point of a route (longitude,
 * latitude, name, and the coordinate system they are given in).
 */
package com.baidu.navisdk;

public class BNaviPoint {

	public enum CoordinateType {
		BD09_MC, BD09LL
	}

	final double longitude;
	final double latitude;
	final String name;

	public BNaviPoint(double longitude, double latitude, String name, CoordinateType type) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
	}
}
