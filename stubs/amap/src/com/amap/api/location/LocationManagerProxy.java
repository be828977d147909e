/*
 * Stand-in for AMap's LocationManagerProxy (the location service is a device).
 * It reports the position that Android's own LocationManager knows, and its later updates.
 */
package com.amap.api.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationManagerProxy {
	private final Context context;
	private final LocationManager manager;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/**
	 * The provider argument is ignored in this stub, which asks every enabled Android provider for
	 * updates (skipping GPS after setGpsEnable(false)). AMap instead uses the provider it is
	 * given.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		final Geocoder geocoder = new Geocoder(context);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location, AMapLocation.lookUp(geocoder, location)));
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		listeners.add(forward);
		Location best = null;
		for (String name : manager.getProviders(true)) {
			if (!gpsEnable && LocationManager.GPS_PROVIDER.equals(name)) {
				continue;
			}
			manager.requestLocationUpdates(name, minTime, minDistance, forward, Looper.getMainLooper());
			Location last = manager.getLastKnownLocation(name);
			if (last != null && (best == null || last.getTime() > best.getTime())) {
				best = last;
			}
		}
		if (best != null) {
			forward.onLocationChanged(best);
		}
	}

	public void destory() {
		for (LocationListener listener : listeners) {
			manager.removeUpdates(listener);
		}
		listeners.clear();
	}
}
