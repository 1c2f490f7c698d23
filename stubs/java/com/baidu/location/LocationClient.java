/*
 * Stand-in for the Baidu Location SDK's LocationClient. Instead of Baidu's location service it
 * reads the device's last fix from android.location.LocationManager (the GPS provider first when
 * the option allows GPS, then the network provider) on start() and requestLocation(), and reports
 * it to the registered listeners on the main thread. The address text is that of the nearest of
 * the stand-in's named places (com.baidu.standin.NamedPlaces). With no fix it reports a BDLocation
 * of type TypeNone.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.standin.NamedPlaces;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		mStarted = true;
		locate();
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** Returns 0 when a position is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		locate();
		return 0;
	}

	private void locate() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		int type = BDLocation.TypeNone;
		try {
			if (mOption.mOpenGps) {
				fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				type = BDLocation.TypeGpsLocation;
			}
			if (fix == null) {
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				type = BDLocation.TypeNetWorkLocation;
			}
		} catch (SecurityException e) {
			// no location permission: no fix
			fix = null;
		}
		final BDLocation location;
		if (fix == null) {
			location = new BDLocation(BDLocation.TypeNone, 0, 0, null);
		} else {
			String address = mOption.mNeedAddress
					? NamedPlaces.nearest(fix.getLatitude(), fix.getLongitude()).address : null;
			location = new BDLocation(type, fix.getLatitude(), fix.getLongitude(), address);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
