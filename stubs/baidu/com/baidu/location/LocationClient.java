/*
 * Stand-in for the Baidu location SDK's LocationClient. The fix is the device's: it hands on to
 * Android's LocationManager (the last known GPS fix, else the network one) and delivers it on the
 * main thread to the registered listeners after start() or requestLocation(), never inside those
 * calls, and again every scan span until stop(). Only the members the app calls.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			Location fix = null;
			if (option.openGps) {
				fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (fix == null) {
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (fix != null) {
				BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude());
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
			if (started && option.scanSpan >= 1000) {
				handler.removeCallbacks(this);
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void requestLocation() {
		handler.removeCallbacks(deliver);
		handler.post(deliver);
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}
}
