/*
 * Holds one history row: the @Column fields map to the columns of the annotated table. type tells
 * whether only the start fields or also the e fields are meaningful. The copying constructor
 * builds a road entry from two places.
 */
package com.belroria.lutu.entity;

import com.belroria.lutu.annotation.Column;
import com.belroria.lutu.annotation.Table;

import java.io.Serializable;

/**
 * A searched place (type 0, 1 or 3) or a road between two places (type 2, end point in the e
 * fields). gps is not stored; it carries a subscription's coordinate text along with the entity.
 */
@Table("t_nav_historyaddress_hint")
public class NavAddressEntity extends BaseEntity implements Serializable {
	@Column
	public String address;
	@Column
	public String city;
	@Column
	public String cityCode;
	@Column
	public double latitude;
	@Column
	public double longitude;
	@Column
	public String eAddress;
	@Column
	public String eCity;
	@Column
	public String eCityCode;
	@Column
	public double eLatitude;
	@Column
	public double eLongitude;
	@Column
	public int type;

	public String gps;

	public NavAddressEntity() {
	}

	public NavAddressEntity(String address, String city, String cityCode) {
		this.address = address;
		this.city = city;
		this.cityCode = cityCode;
	}

	/**
	 * Only start's address, city, cityCode and coordinates are copied, and only end's same fields
	 * go into the e fields. Their own e fields and type are ignored. The other constructors leave
	 * type at 0.
	 */
	public NavAddressEntity(NavAddressEntity start, NavAddressEntity end) {
		this(start.address, start.city, start.cityCode);
		latitude = start.latitude;
		longitude = start.longitude;
		eAddress = end.address;
		eCity = end.city;
		eCityCode = end.cityCode;
		eLatitude = end.latitude;
		eLongitude = end.longitude;
		type = 2;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public String getEndAddress() {
		return eAddress;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		// Widgets that show an item through toString display the address. The result is null when
		// no address is set.
		return address;
	}
}
