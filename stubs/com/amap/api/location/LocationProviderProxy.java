// Stand-in for the AMap SDK class LocationProviderProxy: names of location providers.
package com.amap.api.location;

public final class LocationProviderProxy {

	/** Network location (Android's network provider). */
	public static final String AMapNetwork = "lbs";
}
