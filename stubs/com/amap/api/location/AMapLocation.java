// Stand-in for the AMap SDK class AMapLocation: a location fix with the address the service found for it.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.maps.AMapException;

public class AMapLocation extends Location {

	private String city, province, road;
	private AMapException exception = new AMapException(0, "success");

	public AMapLocation(String provider) {
		super(provider);
	}

	/** A fix from the device; it carries no address (null fields). */
	public AMapLocation(Location location) {
		super(location);
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public String getRoad() {
		return road;
	}

	/** Error of this fix; code 0 for a good one. */
	public AMapException getAMapException() {
		return exception;
	}
}
