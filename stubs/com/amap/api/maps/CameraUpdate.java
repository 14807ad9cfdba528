// Stand-in for the AMap SDK class CameraUpdate: a change of the map camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

	static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

	LatLng target;
	Float zoom, tilt, bearing;
	float zoomBy;
	LatLngBounds bounds;
	int width, height, padding;

	/** The camera after this update, for a map view of w x h pixels. */
	CameraPosition apply(CameraPosition cur, int w, int h) {
		LatLng t = target != null ? target : cur.target;
		float z = zoom != null ? zoom : cur.zoom + zoomBy;
		if (bounds != null) {
			if (width > 0) {
				w = width;
				h = height;
			}
			double x1 = Projection.mercatorX(bounds.southwest.longitude), x2 = Projection.mercatorX(bounds.northeast.longitude);
			double y1 = Projection.mercatorY(bounds.northeast.latitude), y2 = Projection.mercatorY(bounds.southwest.latitude);
			t = Projection.fromMercator((x1 + x2) / 2, (y1 + y2) / 2);
			double fit = Math.min(Math.max(1, w - 2 * padding) / (256 * (x2 - x1)), Math.max(1, h - 2 * padding) / (256 * (y2 - y1)));
			z = (float) (Math.log(fit) / Math.log(2));
		}
		z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
		return new CameraPosition(t, z, tilt != null ? tilt : cur.tilt, bearing != null ? bearing : cur.bearing);
	}
}
