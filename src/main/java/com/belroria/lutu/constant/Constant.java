/*
 * String keys for the last latitude, longitude, navigation type and navigation-finished state,
 * plus a sharing app ID.
 */
package com.belroria.lutu.constant;

public class Constant {
	public static final String LAST_LATITUDE = "last_latitude";
	public static final String LAST_LONGITUDE= "last_longitude";
	public static final String LAST_NAV_TYPE = "last_nav_type";
	public static final String NAV_ISOVER = "nav_isover";
	public static final String SHARE_WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
}
