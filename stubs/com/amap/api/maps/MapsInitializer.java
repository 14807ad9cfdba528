// Stand-in for the AMap SDK class MapsInitializer: global map settings.
package com.amap.api.maps;

public final class MapsInitializer {

	/** Directory where offline map data is kept. */
	public static String sdcardDir;
}
