// Stand-in for the AMap SDK class LocationManagerProxy: location updates, handed on to Android's LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	private final LocationManager manager;
	private final Map<AMapLocationListener, List<LocationListener>> listeners = new HashMap<AMapLocationListener, List<LocationListener>>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** With GPS on, a network request also takes the GPS provider's fixes. */
	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/**
	 * Asks Android's LocationManager for fixes of the provider (AMapNetwork is the network provider, an unknown
	 * one falls back to GPS) and hands each to the listener as an AMapLocation, on the main thread.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		removeUpdates(listener);
		if (LocationProviderProxy.AMapNetwork.equals(provider))
			provider = LocationManager.NETWORK_PROVIDER;
		if (!manager.getAllProviders().contains(provider))
			provider = LocationManager.GPS_PROVIDER;
		List<LocationListener> list = new ArrayList<LocationListener>();
		listeners.put(listener, list);
		request(provider, minTime, minDistance, listener, list);
		if (gpsEnable && !LocationManager.GPS_PROVIDER.equals(provider) && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
			request(LocationManager.GPS_PROVIDER, minTime, minDistance, listener, list);
	}

	private void request(String provider, long minTime, float minDistance, final AMapLocationListener listener,
			List<LocationListener> list) {
		LocationListener l = new LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		list.add(l);
		manager.requestLocationUpdates(provider, Math.max(0, minTime), Math.max(0, minDistance), l, Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		List<LocationListener> list = listeners.remove(listener);
		if (list != null) {
			for (LocationListener l : list)
				manager.removeUpdates(l);
		}
	}

	/** Stops all updates this proxy asked for. */
	public void destroy() {
		for (AMapLocationListener l : new ArrayList<AMapLocationListener>(listeners.keySet()))
			removeUpdates(l);
	}
}
