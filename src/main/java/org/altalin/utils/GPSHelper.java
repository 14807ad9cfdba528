package org.altalin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.belroria.lutu.utils.MyLog;

public class GPSHelper {
	private static final String TAG = GPSHelper.class.getSimpleName();

	/** Last fix read by getLocaltion, or null. */
	public static Location gpsPosition;

	/** True when the GPS or the network location provider is on. */
	public static boolean isOPen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** Opens the system location settings; an Activity gets requestCode back in onActivityResult. */
	public static void openGPSSetting(Context context, int requestCode) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Switches the GPS provider on where the app may write the secure setting; otherwise the user
	 * is sent to the location settings.
	 */
	public static void turnGPSOn(Context context) {
		if (isOPen(context))
			return;
		try {
			Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, true);
		} catch (Exception e) {
			MyLog.e(TAG, "turnGPSOn: " + e);
		}
		if (!isOPen(context)) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** Puts the newest last-known fix of the GPS, network or passive provider in gpsPosition. */
	public static void getLocaltion(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
		Location best = null;
		for (String provider : providers) {
			try {
				Location loc = lm.getLastKnownLocation(provider);
				if (loc != null && (best == null || loc.getTime() > best.getTime()))
					best = loc;
			} catch (Exception e) {
				MyLog.e(TAG, "getLocaltion " + provider + ": " + e);
			}
		}
		if (best != null)
			gpsPosition = best;
	}

	/**
	 * Direction of travel from "from" to "to", in degrees 0 to 360 counted counter-clockwise from
	 * north (90 is west), as the map's marker rotation takes it; compass bearing is 360 minus
	 * it. Either point null gives 0.
	 */
	public static float getRag(LatLng to, LatLng from) {
		if (to == null || from == null)
			return 0;
		double dy = to.latitude - from.latitude;
		double dx = (to.longitude - from.longitude) * Math.cos(Math.toRadians((to.latitude + from.latitude) / 2));
		if (dx == 0 && dy == 0)
			return 0;
		double compass = Math.toDegrees(Math.atan2(dx, dy));
		return (float) ((360 - compass) % 360);
	}

	public static LatLng convert2LatLng(NaviLatLng naviLatLng) {
		return naviLatLng == null ? null : new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude());
	}
}
