/*
 * Stand-in for the Baidu Location SDK's LocationClientOption: how LocationClient locates.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean mOpenGps;
	boolean mNeedAddress;

	/** Whether the GPS fix may be used (otherwise only the network provider's). */
	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	/** The stand-in reports the device's coordinates as they are: it converts to no other system. */
	public void setCoorType(String coorType) {
	}

	/** The stand-in locates only on start() and requestLocation(), never on a timer. */
	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		mNeedAddress = needAddress;
	}
}
