// Stand-in for the AMap navigation SDK's RouteOverLay: a route shown on a map.
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.navi.model.AMapNaviPath;

public class RouteOverLay {

	private static final int PADDING = 100;

	private final AMap map;
	private final AMapNaviPath path;

	public RouteOverLay(AMap map, AMapNaviPath path) {
		this.map = map;
		this.path = path;
	}

	/** Moves the camera to show the whole route; without a route there is nothing to show. */
	public void zoomToSpan() {
		if (path != null)
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(path.getBoundsForPath(), PADDING));
	}
}
