// Stand-in for the AMap navigation SDK's AMapNaviLocation: a GPS fix as navigation hands it on.
package com.amap.api.navi.model;

public class AMapNaviLocation {

	private final NaviLatLng coord;
	private final float bearing;
	private final float speed;

	/** bearing in degrees, speed in metres per second, as the Android fix gave them. */
	public AMapNaviLocation(NaviLatLng coord, float bearing, float speed) {
		this.coord = coord;
		this.bearing = bearing;
		this.speed = speed;
	}

	public NaviLatLng getCoord() {
		return coord;
	}

	public float getBearing() {
		return bearing;
	}

	public float getSpeed() {
		return speed;
	}
}
