/*
 * Flipper picture item that takes its speeds, time, position and bearing from JSON and can be
 * passed as a Parcelable.
 */
package com.belroria.lutu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.belroria.lutu.constant.Local;

import org.altalin.utils.GPSHelper;
import org.altalin.widget.ItemFlipper;
import org.json.JSONObject;

public class ItemDetailPic extends ItemFlipper implements Parcelable
{

	public Double is,as;
	public String t;
	public String rs;
	public LatLng gps;
	public float fBearing;

	public int rt;
	public String img_url;
	public ItemDetailPic(int pos, String url)
	{
		super(pos, url);
		img_url = url;
	}

	public void setJson(JSONObject json)
	{
		// Missing numbers become NaN or 0, and missing strings become the empty string, through
		// the opt getters.
		as=json.optDouble("as");
		is=json.optDouble("is");
		t=json.optString("t");
		rs=json.optString("rs");
		rt = json.optInt("rt");
		String g=json.optString("g");
		gps = Local.getGPSLatLng(g, ",");
		LatLng gps_start = Local.getLastGPSLatLng(g,",");
		// The bearing comes from GPSHelper.getRag, applied to the position Local.getGPSLatLng
		// reads from "g" and the one Local.getLastGPSLatLng reads from it.
		fBearing = GPSHelper.getRag(gps, gps_start);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order is is, as, t, rs, gps, fBearing, rt, img_url, and the Parcel constructor must
		// read in exactly this order.
		dest.writeDouble(is);
		dest.writeDouble(as);
		dest.writeString(t);
		dest.writeString(rs);
		dest.writeParcelable(gps,0);
		dest.writeFloat(fBearing);
		dest.writeInt(rt);
		dest.writeString(img_url);
	}

	/**
	 * Restores only the fields that writeToParcel wrote.
	 */
	protected ItemDetailPic(Parcel in)
	{
		is = in.readDouble();
		as = in.readDouble();
		t = in.readString();
		rs = in.readString();
		gps = in.readParcelable(com.amap.api.maps.model.LatLng.class.getClassLoader());
		fBearing = in.readFloat();
		rt = in.readInt();
		img_url = in.readString();
	}

	public static final Parcelable.Creator<ItemDetailPic> CREATOR = new Parcelable.Creator<ItemDetailPic>()
	{
		public ItemDetailPic createFromParcel(Parcel source)
		{
			return new ItemDetailPic(source);
		}

		public ItemDetailPic[] newArray(int size)
		{
			return new ItemDetailPic[size];
		}
	};
}
