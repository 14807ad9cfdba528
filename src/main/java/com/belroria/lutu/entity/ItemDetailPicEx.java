/*
 * Picture item that also keeps the third and fourth comma-separated values of "g" as lastLaLng.
 */
package com.belroria.lutu.entity;

import com.amap.api.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailPicEx extends ItemDetailPic
{

	public LatLng lastLaLng;
	/**
	 * Hides the inherited rs. setJson fills both fields from the same "rs" key.
	 */
	public String rs;

	public ItemDetailPicEx(int pos, String url)
	{
		super(pos, url);
	}

	public void setJson(JSONObject json)
	{
		super.setJson(json);

		try
		{
			rs = json.getString("rs");
			lastLaLng = getLastLaLng(json);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private LatLng getLastLaLng(JSONObject json)
	{
		LatLng gpsLast = null;

		try
		{
			String[] gpsx = json.getString("g").split(",");

			// Fewer than four parts returns null. For example, "30.1,120.2,30.0,120.1" gives
			// latitude 30.0 and longitude 120.1.
			if (gpsx.length >= 4)
			{
				double lat = Double.parseDouble(gpsx[2]);
				double lng = Double.parseDouble(gpsx[3]);
				gpsLast = new LatLng(lat, lng);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return gpsLast;
	}

}
