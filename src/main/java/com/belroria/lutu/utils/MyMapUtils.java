/*
 * Static helpers for AMap camera moves and for converting navigation coordinates into map LatLng
 * values.
 */
package com.belroria.lutu.utils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class MyMapUtils {

	/**
	 * 以250毫秒的动画移动镜头
	 */
	public static void changeZoomCamera(AMap mAMap, CameraUpdate cameraUpdate,
			AMap.CancelableCallback mCancelableCallback) {
		// A null map is ignored; otherwise the camera animates over 250 ms and the callback is
		// handed to AMap.
		if (mAMap != null) {
			boolean useTimeDefined = true;
			if (useTimeDefined) {
				mAMap.animateCamera(cameraUpdate, (long) (250), mCancelableCallback);
			} else {
				mAMap.moveCamera(cameraUpdate);
			}
		}
	}

    /**
     * navilatlng转换成AMAP的Latlng
     */
	public static LatLng NaviLatLngToLatLng(NaviLatLng naviLatLng) {
        return new LatLng(naviLatLng.getLatitude(),naviLatLng.getLongitude());
    }

    /**
     * NaviList转换成AMAP的laglnglist
     */
    public static List<LatLng> getNavList2LanLngList(List<NaviLatLng> naviLatLngList) {
        // Keeps the input order, producing one LatLng per NaviLatLng.
        List<LatLng> listLatLng = new ArrayList<LatLng>();
        for (NaviLatLng naviLatLng : naviLatLngList) {
           LatLng latLng = NaviLatLngToLatLng(naviLatLng);
            listLatLng.add(latLng);
        }
        return listLatLng;
    }

}
