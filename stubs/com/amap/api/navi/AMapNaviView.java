// Stand-in for the AMap navigation SDK's AMapNaviView: a plain view holding the map that navigation shows.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

public class AMapNaviView extends FrameLayout {

	private MapView mapView;

	public AMapNaviView(Context context) {
		super(context);
		init(context);
	}

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AMapNaviView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mapView = new MapView(context);
		addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public AMap getMap() {
		return mapView.getMap();
	}

	/** The stand-in view draws no buttons (settings, cancel, turn, road), so it has nothing to report. */
	public void setAMapNaviViewListener(AMapNaviViewListener listener) {
	}

	public void setViewOptions(AMapNaviViewOptions options) {
		setKeepScreenOn(options.screenAlwaysBright);
	}

	public void onCreate(Bundle savedInstanceState) {
		mapView.onCreate(savedInstanceState);
	}

	public void onSaveInstanceState(Bundle outState) {
		mapView.onSaveInstanceState(outState);
	}

	public void onResume() {
		mapView.onResume();
	}

	public void onPause() {
		mapView.onPause();
	}

	public void onDestroy() {
		mapView.onDestroy();
	}
}
