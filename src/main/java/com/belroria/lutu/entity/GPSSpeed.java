/*
 * Immutable pair of an AMap LatLng and a speed value, both set once in the constructor.
 */
package com.belroria.lutu.entity;

public class GPSSpeed
{
	public final com.amap.api.maps.model.LatLng GPS;
	public final double Speed;

	public GPSSpeed(com.amap.api.maps.model.LatLng gps, double speed)
	{
		GPS = gps;
		Speed = speed;
	}

}
