// Stand-in for the AMap SDK class CameraUpdateFactory: makes camera changes.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	public static CameraUpdate changeLatLng(LatLng target) {
		CameraUpdate u = new CameraUpdate();
		u.target = target;
		return u;
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		CameraUpdate u = changeLatLng(target);
		u.zoom = zoom;
		return u;
	}

	public static CameraUpdate newCameraPosition(CameraPosition p) {
		CameraUpdate u = newLatLngZoom(p.target, p.zoom);
		u.tilt = p.tilt;
		u.bearing = p.bearing;
		return u;
	}

	public static CameraUpdate changeBearing(float bearing) {
		CameraUpdate u = new CameraUpdate();
		u.bearing = bearing;
		return u;
	}

	public static CameraUpdate changeTilt(float tilt) {
		CameraUpdate u = new CameraUpdate();
		u.tilt = tilt;
		return u;
	}

	public static CameraUpdate zoomIn() {
		CameraUpdate u = new CameraUpdate();
		u.zoomBy = 1;
		return u;
	}

	public static CameraUpdate zoomOut() {
		CameraUpdate u = new CameraUpdate();
		u.zoomBy = -1;
		return u;
	}

	/** Shows the whole box, padding pixels from each edge of the map view. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		CameraUpdate u = new CameraUpdate();
		u.bounds = bounds;
		u.padding = padding;
		return u;
	}

	/** Shows the whole box within a width x height area. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		CameraUpdate u = newLatLngBounds(bounds, padding);
		u.width = width;
		u.height = height;
		return u;
	}
}
