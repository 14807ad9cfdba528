// Stand-in for the AMap search SDK's RegeocodeQuery: a point to name, with the radius for nearby places.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	private final LatLonPoint point;
	private final float radius;

	/** latLonType is GeocodeSearch.AMAP or GeocodeSearch.GPS; the place list has one system, so both read alike. */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}

	public LatLonPoint getPoint() {
		return point;
	}

	public float getRadius() {
		return radius;
	}
}
