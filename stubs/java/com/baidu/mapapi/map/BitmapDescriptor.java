/*
 * Stand-in for the Baidu Map SDK's BitmapDescriptor: a marker icon. The stand-in draws no icons,
 * so it keeps only the drawable resource id (getResourceId() lets a run tell icons apart).
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	public int getResourceId() {
		return mResourceId;
	}

	/** No bitmap is loaded, so there is nothing to free. */
	public void recycle() {
	}
}
