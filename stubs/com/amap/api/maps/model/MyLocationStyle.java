// Stand-in for the AMap SDK class MyLocationStyle: how a map shows the own location.
package com.amap.api.maps.model;

public final class MyLocationStyle {

	BitmapDescriptor icon;
	int strokeColor, fillColor;
	float strokeWidth;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		fillColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
