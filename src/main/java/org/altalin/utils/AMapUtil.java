package org.altalin.utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * Conversions between the map's, the search's and the locator's coordinate types. A null input
 * gives null.
 */
public class AMapUtil {

	public static LatLng convertToLatLng(LatLonPoint point) {
		return point == null ? null : new LatLng(point.getLatitude(), point.getLongitude());
	}

	public static LatLng convertToLatLng(AMapLocation location) {
		return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
	}

	public static LatLonPoint convertToLatLonPoint(LatLng latLng) {
		return latLng == null ? null : new LatLonPoint(latLng.latitude, latLng.longitude);
	}
}
