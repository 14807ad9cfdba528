// Stand-in for the AMap navigation SDK's AMapNaviGuide: one stretch of a route and the turn at its end.
package com.amap.api.navi.model;

public class AMapNaviGuide {

	public static final int IconTypeStraight = 1;
	public static final int IconTypeLeft = 2;
	public static final int IconTypeRight = 3;
	public static final int IconTypeLeftFront = 4;
	public static final int IconTypeRightFront = 5;
	public static final int IconTypeLeftBack = 6;
	public static final int IconTypeRightBack = 7;
	public static final int IconTypeLeftAndAround = 8;
	public static final int IconTypeArrivedDestination = 9;

	private final String name;
	private final int length;
	private final int time;
	private final NaviLatLng coord;
	private final int iconType;

	/** name: the road of the stretch; length in metres, time in seconds; coord: where it starts. */
	public AMapNaviGuide(String name, int length, int time, NaviLatLng coord, int iconType) {
		this.name = name;
		this.length = length;
		this.time = time;
		this.coord = coord;
		this.iconType = iconType;
	}

	public String getName() {
		return name;
	}

	public int getLength() {
		return length;
	}

	public int getTime() {
		return time;
	}

	public NaviLatLng getCoord() {
		return coord;
	}

	public int getIconType() {
		return iconType;
	}
}
