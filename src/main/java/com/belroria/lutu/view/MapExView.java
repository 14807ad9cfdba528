/*
 * Wraps the AMap map view with a switch that can stop touches from reaching its child views.
 */
package com.belroria.lutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.MapView;

public class MapExView extends MapView {

	private boolean bCanTouch;

	void initUI(Context ctx) {
		bCanTouch = true;
	}

	public MapExView(Context context) {
		super(context);
		initUI(context);
	}

	public MapExView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public MapExView(Context context, AMapOptions options) {
		super(context, options);
		initUI(context);
	}

	public MapExView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	public void setCanTouch(boolean bCan) {
		bCanTouch = bCan;
	}

	/**
	 * When touch is disabled this claims every event, so children never receive it; the event then
	 * goes to onTouchEvent, which hands it to MapView unchanged.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return bCanTouch ? super.onInterceptTouchEvent(ev) : true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		return super.onTouchEvent(ev);

	}

}
