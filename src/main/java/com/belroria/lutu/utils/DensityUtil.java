package com.belroria.lutu.utils;

import android.content.Context;
import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.belroria.lutu.constant.Local;

import org.altalin.utils.UIHelper;

/**
 * Size conversion, and screen/map conversion through the main map's projection (Local.init and
 * the main map must be set up).
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return UIHelper.dip2px(context, dpValue);
	}

	/**
	 * Screen position {x, y} of a coordinate on the main map.
	 */
	public static int[] latlng2xy(LatLng latLng) {
		Point p = Local.G_MAP_MGR.aMap.getProjection().toScreenLocation(latLng);
		return new int[] { p.x, p.y };
	}

	/**
	 * Coordinate under a screen position of the main map.
	 */
	public static LatLng xy2latlng(int x, int y) {
		return Local.G_MAP_MGR.aMap.getProjection().fromScreenLocation(new Point(x, y));
	}

	/**
	 * Middle of the area between two corners.
	 */
	public static LatLng getAreaCenter(LatLng northeast, LatLng southwest) {
		return new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
	}
}
