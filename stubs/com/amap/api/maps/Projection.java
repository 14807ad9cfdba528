// Stand-in for the AMap SDK class Projection: screen pixels to and from points, Web Mercator with 256 px tiles.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {

	private static final double MAX_LAT = 85.05112878;
	private final double scale, cx, cy, centerX, centerY, bearing;

	/** The camera target is drawn at (centerX, centerY) of the view. */
	Projection(CameraPosition camera, double centerX, double centerY) {
		scale = worldSize(camera.zoom);
		cx = mercatorX(camera.target.longitude);
		cy = mercatorY(camera.target.latitude);
		this.centerX = centerX;
		this.centerY = centerY;
		bearing = Math.toRadians(camera.bearing);
	}

	static double worldSize(double zoom) {
		return 256 * Math.pow(2, zoom);
	}

	static double mercatorX(double lng) {
		return (lng + 180) / 360;
	}

	static double mercatorY(double lat) {
		double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	static LatLng fromMercator(double x, double y) {
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
		return new LatLng(lat, x * 360 - 180);
	}

	public Point toScreenLocation(LatLng p) {
		double dx = (mercatorX(p.longitude) - cx) * scale, dy = (mercatorY(p.latitude) - cy) * scale;
		double cos = Math.cos(-bearing), sin = Math.sin(-bearing);
		return new Point((int) Math.round(centerX + dx * cos - dy * sin),
				(int) Math.round(centerY + dx * sin + dy * cos));
	}

	public LatLng fromScreenLocation(Point p) {
		double dx = p.x - centerX, dy = p.y - centerY;
		double cos = Math.cos(bearing), sin = Math.sin(bearing);
		return fromMercator(cx + (dx * cos - dy * sin) / scale, cy + (dx * sin + dy * cos) / scale);
	}

	/** Ground metres one pixel covers at the given latitude. */
	public double getMetersPerPixel(double latitude) {
		return Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * 6378137 / scale;
	}
}
