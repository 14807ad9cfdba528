// Stand-in for the AMap navigation SDK's AMapNaviPath: a calculated route, its points and totals.
package com.amap.api.navi.model;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class AMapNaviPath {

	private final List<NaviLatLng> points;
	private final List<NaviLatLng> coords;
	private final int allLength;
	private final int allTime;

	/** points: start, waypoints, end; coords: the line through them; length in metres, time in seconds. */
	public AMapNaviPath(List<NaviLatLng> points, List<NaviLatLng> coords, int allLength, int allTime) {
		this.points = points;
		this.coords = coords;
		this.allLength = allLength;
		this.allTime = allTime;
	}

	/** A copy: callers may change it. */
	public List<NaviLatLng> getCoordList() {
		return new ArrayList<NaviLatLng>(coords);
	}

	public int getAllLength() {
		return allLength;
	}

	public int getAllTime() {
		return allTime;
	}

	public NaviLatLng getStartPoint() {
		return points.get(0);
	}

	public List<NaviLatLng> getWayPoint() {
		return new ArrayList<NaviLatLng>(points.subList(1, points.size() - 1));
	}

	public LatLngBounds getBoundsForPath() {
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		for (NaviLatLng p : coords)
			b.include(new LatLng(p.getLatitude(), p.getLongitude()));
		return b.build();
	}
}
