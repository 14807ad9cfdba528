/*
 * Maps one subscription record between three forms: a JSON object read by the constructor, a row
 * of the t_subscribe table through its @Column fields, and an Android Parcel. The Parcel
 * constructor and writeToParcel must keep the same field order. gpsList is filled only from JSON
 * and is carried by neither the table nor the Parcel.
 */
package com.belroria.lutu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.belroria.lutu.annotation.Column;
import com.belroria.lutu.annotation.Table;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(value = "t_subscribe")
public class SubscribeBean extends BaseEntity implements Parcelable {

	@Column
	public String id;
	@Column
	public String roadname;
	@Column
	public int type;
	@Column
	public String week;
	@Column
	public String time;
	@Column
	public int status;
	@Column
	public String gps;

	@Column
	public String city_code;


	/**
	 * Holds each element of the JSON gps array as text. It stays null for beans built by the
	 * no-argument or Parcel constructor.
	 */
	public LinkedList<String> gpsList;
	public SubscribeBean(JSONObject json) {
		this.id = json.optString("id");
		this.roadname = json.optString("roadname");
		this.type = json.optInt("type");
		this.week = json.optString("week");
		this.time = json.optString("time");
		this.status = json.optInt("status");
		this.gps = json.optString("gps",null);

		// city_code is assigned only when the key is present, so a missing key leaves the field
		// null.
		if (null != json.optString("city_code",null))
			this.city_code = json.optString("city_code",null);

		JSONArray array = json.optJSONArray("gps");

		// When gps was not read as a string but an array exists, the array's JSON text is stored
		// so the gps column still gets a value.
		if (null == gps && null != array)
			this.gps = array.toString();

		gpsList = new LinkedList<String>();
		if(null != array){
			for (int i = 0; i < array.length(); i++) {
				gpsList.add(array.optString(i));
			}
		}
	}
	public SubscribeBean(){

	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; a mismatch would shift every
	 * later value into the wrong field.
	 */
	protected SubscribeBean(Parcel in) {
		id = in.readString();
		roadname = in.readString();
		type = in.readInt();
		week = in.readString();
		time = in.readString();
		status = in.readInt();
		gps = in.readString();
		city_code = in.readString();
	}

	public static final Creator<SubscribeBean> CREATOR = new Creator<SubscribeBean>() {
		@Override
		public SubscribeBean createFromParcel(Parcel in) {
			return new SubscribeBean(in);
		}

		@Override
		public SubscribeBean[] newArray(int size) {
			return new SubscribeBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeString(id);
		parcel.writeString(roadname);
		parcel.writeInt(type);
		parcel.writeString(week);
		parcel.writeString(time);
		parcel.writeInt(status);
		parcel.writeString(gps);
		parcel.writeString(city_code);
	}
}
