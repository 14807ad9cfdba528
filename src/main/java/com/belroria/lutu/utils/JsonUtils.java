package com.belroria.lutu.utils;

import com.amap.api.maps.model.LatLng;
import com.belroria.lutu.entity.GPSSpeed;

import org.json.JSONArray;

import java.util.LinkedList;

public class JsonUtils {

	/**
	 * A trip path "pg" of "lat_lng_speed" strings as points with speeds. A missing speed is 0;
	 * entries that don't parse are skipped; a null array gives an empty list.
	 */
	public static LinkedList<GPSSpeed> getLineList(JSONArray pg) {
		LinkedList<GPSSpeed> list = new LinkedList<GPSSpeed>();
		if (pg == null)
			return list;
		for (int i = 0; i < pg.length(); i++) {
			String[] value = pg.optString(i).split("_");
			try {
				LatLng gps = new LatLng(Double.parseDouble(value[0]), Double.parseDouble(value[1]));
				double speed = value.length > 2 ? Double.parseDouble(value[2]) : 0;
				list.add(new GPSSpeed(gps, speed));
			} catch (Exception e) {
				MyLog.e("JsonUtils", "bad pg entry: " + pg.optString(i));
			}
		}
		return list;
	}
}
