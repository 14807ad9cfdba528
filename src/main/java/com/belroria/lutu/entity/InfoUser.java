/*
 * User nick, head and sex strings read from JSON, where a null nick marks the object as empty.
 */
package com.belroria.lutu.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoUser
{
	public String strNick = null;
	public String strHead = null;
	public String strSex = null;

	public InfoUser()
	{
		doEmpty();
	}

	public void parseJson(JSONObject json)
	{
		try
		{
			// Keys are read in order, so a missing key skips the rest, and those fields keep their
			// previous values.
			strNick = json.getString("nick");
			strHead = json.getString("head");
			strSex = json.getString("sex");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void doEmpty()
	{
		strNick = null;
		strHead = null;
		strSex = null;
	}

	public boolean isEmpty()
	{
		return strNick == null;
	}
}
