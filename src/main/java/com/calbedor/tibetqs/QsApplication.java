/*
 * Application class that, after TRSApplication's setup, starts a Baidu LocationClient with GPS,
 * bd09ll coordinates and addresses. Each usable fix replaces mLocation and mLocationStr, which the
 * getters return. app() casts TRSApplication.app(), so it relies on this class being the running
 * application.
 */
package com.calbedor.tibetqs;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.calbedor.app.TRSApplication;

/**
 * 快搜西藏的应用类：在 TRSApplication 之外还启动定位，保存设备的位置和地址
 */
public class QsApplication extends TRSApplication {
	private LocationClient mLocClient;
	private LatLng mLocation;
	private String mLocationStr;

	public static QsApplication app() {
		return (QsApplication) TRSApplication.app();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix or a TypeNone result keeps the previous location and address.
				if (location == null || location.getLocType() == BDLocation.TypeNone) {
					return;
				}
				mLocation = new LatLng(location.getLatitude(), location.getLongitude());
				// The position and the address are both taken from the same fix.
				mLocationStr = location.getAddrStr();
			}
		});
		mLocClient.start();
	}

	/**
	 * 设备的位置，尚未定位时为 null
	 */
	public LatLng getLocation() {
		return mLocation;
	}

	/**
	 * 设备所在的地址
	 */
	public String getLocationStr() {
		return mLocationStr;
	}

	public LocationClient getLocClient() {
		return mLocClient;
	}
}
