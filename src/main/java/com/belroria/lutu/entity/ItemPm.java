/*
 * Map item built from a JSON entry or copied from an ItemSmallPM. It carries speeds, times, media
 * URLs, position, bearing and a prepared jsPost JSON string, and can be passed as a Parcelable.
 */
package com.belroria.lutu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.view.ItemSmallPM;

import org.altalin.utils.GPSHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public class ItemPm implements Parcelable
{
	public String jsPost;
	public int nRT;
	public double as;
	public double is;
	public String t;
	public String mt;
	public String rs;
	public String strImgUrl;
	public String u;
	/**
	 * marker, json and nPos are never parceled or copied from ItemSmallPM, so a rebuilt item has
	 * them as null, null and -1.
	 */
	public Marker marker;
	public JSONObject json;

	public float fBearing;
	public LatLng gps;

	int et;
	public int nPos = -1;

	public ItemPm(JSONObject json, int idx)
	{
		this.json = json;
		{
			is = json.optDouble("is");
			as = json.optDouble("as");
			// Missing numbers become NaN or 0 through the opt getters.
			nRT = json.optInt("rt");
			
			// For rt 1, an id "42" gives {"ids":["42"]}, or an existing "ids" array is used as it
			// is. Any other rt gives {"id":"42"} and also reads mt.
			if (nRT == 1)
			{
				JSONArray ids = json.optJSONArray("ids");
				
				if (ids == null)
				{
					jsPost = "{\"ids\":[\"" + json.optString("id") + "\"]}";
				}else
				{
					jsPost = "{\"ids\":" + ids.toString() + "}";
				}
			}
			else
			{
				jsPost = "{\"id\":" + "\"" + json.optString("id") + "\"" + "}";
				mt = json.optString("mt");
			}

			strImgUrl = json.optString("tu");
			t = json.optString("t");
			rs = json.optString("rs");

			// et is read only for rt 3 and otherwise stays 0.
			if (nRT == 3)
				et = json.optInt("et");

			u = json.optString("u");
			
			String g = json.optString("g");
			gps = Local.getGPSLatLng(g, ",");
			
			LatLng gps_start = Local.getLastGPSLatLng(g, ",");
			// The bearing is taken by GPSHelper.getRag between the position and the other point
			// that Local reads from the same "g" string.
			fBearing = GPSHelper.getRag(gps, gps_start);
		}

	}

	public ItemPm(ItemSmallPM itemSmallPM)
	{
		this.jsPost = itemSmallPM.jsPost;
		this.nRT = itemSmallPM.nRT;
		this.as = itemSmallPM.as;
		this.is = itemSmallPM.is;
		this.t = itemSmallPM.t;
		this.mt = itemSmallPM.mt;
		this.rs = itemSmallPM.rs;
		this.et = itemSmallPM.et;
		this.strImgUrl = itemSmallPM.strImgUrl;
		this.u = itemSmallPM.u;
		this.gps = itemSmallPM.gps;
		this.fBearing = itemSmallPM.fBearing;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		// The write order must match the Parcel constructor field for field.
		parcel.writeString(jsPost);
		parcel.writeInt(nRT);
		parcel.writeDouble(as);
		parcel.writeDouble(is);
		parcel.writeString(t);
		parcel.writeString(mt);
		parcel.writeString(rs);
		parcel.writeInt(et);
		parcel.writeString(strImgUrl);
		parcel.writeString(u);
		parcel.writeParcelable(gps,0);
		parcel.writeFloat(fBearing);
	}

	protected ItemPm(Parcel in)
	{
		jsPost = in.readString();
		nRT = in.readInt();
		as = in.readDouble();
		is = in.readDouble();
		t = in.readString();
		mt = in.readString();
		rs = in.readString();
		et = in.readInt();
		strImgUrl = in.readString();
		u = in.readString();
		gps = in.readParcelable(com.amap.api.maps.model.LatLng.class.getClassLoader());
		fBearing = in.readFloat();
	}

	public static final Parcelable.Creator<ItemPm> CREATOR = new Parcelable.Creator<ItemPm>()
	{
		public ItemPm createFromParcel(Parcel source)
		{
			return new ItemPm(source);
		}

		public ItemPm[] newArray(int size)
		{
			return new ItemPm[size];
		}
	};
}
