// Stand-in for the AMap search SDK's RegeocodeAddress: the address of the listed place nearest a point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {

	private final PoiItem nearest;
	private final List<PoiItem> pois;

	/** nearest is null for a point in no known city: the address is then empty. */
	RegeocodeAddress(PoiItem nearest, List<PoiItem> pois) {
		this.nearest = nearest;
		this.pois = pois;
	}

	public String getProvince() {
		return nearest == null ? "" : nearest.getProvinceName();
	}

	public String getCity() {
		return nearest == null ? "" : nearest.getCityName();
	}

	public String getFormatAddress() {
		if (nearest == null)
			return "";
		String city = nearest.getCityName().equals(nearest.getProvinceName()) ? "" : nearest.getCityName();
		return nearest.getProvinceName() + city + nearest.getSnippet();
	}

	public StreetNumber getStreetNumber() {
		return new StreetNumber(nearest == null ? "" : nearest.getStreet());
	}

	/** The listed places near the point, nearest first. */
	public List<PoiItem> getPois() {
		return pois;
	}
}
