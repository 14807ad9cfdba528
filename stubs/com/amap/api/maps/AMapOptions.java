// Stand-in for the AMap SDK class AMapOptions: settings a MapView can be made with.
package com.amap.api.maps;

public final class AMapOptions {

	public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
}
