/*
 * City item read from the JSON strings name, code and d_gps.
 */
package com.belroria.lutu.entity;

import android.util.Log;

import com.belroria.lutu.imp.Item;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemCity implements Item
{
	public String strName = null;
	public String strCode = null;
	public String strdGps = null;

	public ItemCity(JSONObject city)
	{
		try 
		{
			// Keys are read in order, so a missing one leaves that field and the later ones null
			// and skips the log call.
			strName = city.getString("name");
			strCode = city.getString("code");
			strdGps = city.getString("d_gps");
			Log.i("ItemCity", strName);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	
}
