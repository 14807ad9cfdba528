/*
 * Marker data whose speed text comes from Local.getMaxSpeed. Position, bearing and raw JSON are
 * not set by the constructor.
 */
package com.belroria.lutu.entity;

import com.belroria.lutu.constant.Local;

import org.json.JSONObject;

public class ScanMarker
{
	public final String mph;
	public final String time;
	public float distance;
	public final int direction;
	public final String strImgUrl;
 
	public final int nRt;
	public com.amap.api.maps.model.LatLng gps;
	public float fBearing;
	public boolean isSpeak;
	public JSONObject jsData;
	public String rs;

	public ScanMarker(double asValue, double isValue, String t, float dis, int dir, String strIU, int rt,String rsValue)
	{
		nRt = rt;
		// The arguments go in as isValue, asValue, nRt, so nRt must be assigned before this line.
		mph = Local.getMaxSpeed(isValue, asValue, nRt);
		time = t;
		distance = dis;
		direction = dir;
		strImgUrl = strIU;
		isSpeak = false;
		rs=rsValue;
	}
	
}
