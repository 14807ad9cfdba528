// Stand-in for the AMap search SDK's PoiItem: one place of the stand-in's place list (PlaceList).
package com.amap.api.services.core;

public class PoiItem {

	private final String title;
	private final String snippet;
	private final String province;
	private final String city;
	private final String cityCode;
	private final String adCode;
	private final String adName;
	private final String street;
	private final String typeDes;
	private final LatLonPoint point;

	PoiItem(String title, String snippet, String province, String city, String cityCode, String adCode,
			String adName, String street, String typeDes, LatLonPoint point) {
		this.title = title;
		this.snippet = snippet;
		this.province = province;
		this.city = city;
		this.cityCode = cityCode;
		this.adCode = adCode;
		this.adName = adName;
		this.street = street;
		this.typeDes = typeDes;
		this.point = point;
	}

	public String getTitle() {
		return title;
	}

	/** The address. */
	public String getSnippet() {
		return snippet;
	}

	public String getProvinceName() {
		return province;
	}

	public String getCityName() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAdCode() {
		return adCode;
	}

	/** The district. */
	public String getAdName() {
		return adName;
	}

	public String getStreet() {
		return street;
	}

	public String getTypeDes() {
		return typeDes;
	}

	/** The list keeps no phone numbers. */
	public String getTel() {
		// This stub always returns an empty string here, whereas the AMap SDK's PoiItem gives the
		// place's phone number.
		return "";
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	@Override
	public String toString() {
		return title;
	}
}
