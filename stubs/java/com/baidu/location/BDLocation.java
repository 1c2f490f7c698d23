/*
 * Stand-in for the Baidu Location SDK's BDLocation: one reported position. getLocType() tells where
 * it came from (TypeGpsLocation, TypeNetWorkLocation) or that there is none (TypeNone: latitude and
 * longitude 0, address null).
 */
package com.baidu.location;

public class BDLocation {
	/**
	 * The real SDK has more location types, such as cache, offline and error codes; this stub
	 * reports only these three.
	 */
	public static final int TypeNone = 0;
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final int mLocType;
	private final double mLatitude;
	private final double mLongitude;
	private final String mAddrStr;

	BDLocation(int locType, double latitude, double longitude, String addrStr) {
		mLocType = locType;
		mLatitude = latitude;
		mLongitude = longitude;
		mAddrStr = addrStr;
	}

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** The address text, or null when none was asked for (setIsNeedAddress) or there is no fix. */
	public String getAddrStr() {
		return mAddrStr;
	}
}
