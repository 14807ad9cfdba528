package com.belroria.lutu.ui;

import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belroria.lutu.AppTestCase;
import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.imp.Item;
import com.belroria.lutu.service.LocationChangeService;
import com.belroria.lutu.view.FancyCoverFlow;
import com.belroria.lutu.view.ItemMovie;

import java.util.concurrent.Callable;

/** The main screen's cards and a finger on its map. */
public abstract class MapTestCase extends AppTestCase {

	/** Waits until the mode's cards show, and returns their flow. */
	protected FancyCoverFlow cards(final MainActivity main) {
		waitFor("cards", new Callable<Boolean>() {
			public Boolean call() {
				return shownFlow(main.getWindow().getDecorView()) != null;
			}
		});
		return shownFlow(main.getWindow().getDecorView());
	}

	private static FancyCoverFlow shownFlow(View v) {
		if (v instanceof FancyCoverFlow && v.isShown() && ((FancyCoverFlow) v).getChildCount() > 0)
			return (FancyCoverFlow) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			FancyCoverFlow f = shownFlow(((ViewGroup) v).getChildAt(i));
			if (f != null)
				return f;
		}
		return null;
	}

	/** The light list's items that have their bubble on the map. */
	protected static int bubbles() {
		int n = 0;
		for (Item i : LocationChangeService.LightList)
			if (((ItemMovie) i).marker != null && ((ItemMovie) i).marker.getObject() == i)
				n++;
		return n;
	}

	/**
	 * Time passes with no touch: the looper's clock moves on, and the last touch (which the app
	 * takes from the wall clock) lies that far back.
	 */
	protected void untouched(long ms) {
		advance(ms);
		if (BaseActivity.mTouchTime != null)
			BaseActivity.mTouchTime -= ms;
	}

	/** A tap on the map where it shows the point, through the screen as a finger taps. */
	protected void tap(MainActivity main, LatLng p) {
		Point s = main.aMap.getProjection().toScreenLocation(p);
		tap(main, s.x, s.y);
	}

	/** A tap on the middle of the marker's icon. */
	protected void tap(MainActivity main, Marker m) {
		RectF r = m.getBounds(main.aMap.getProjection(), main);
		tap(main, r.centerX(), r.centerY());
	}

	/** Drags the map with a finger, in strokes of at most 100 px, until it shows the point in its middle. */
	protected void drag(MainActivity main, LatLng to) {
		Point d = main.aMap.getProjection().toScreenLocation(to);
		float cx = main.mapView.getWidth() / 2, cy = main.mapView.getHeight() / 2;
		float dx = d.x - cx, dy = d.y - cy;
		int n = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / 100);
		for (int i = 0; i < n; i++) {
			long t = SystemClock.uptimeMillis();
			touch(main, t, MotionEvent.ACTION_DOWN, cx + dx / n, cy + dy / n);
			for (int k = 1; k <= 4; k++)
				touch(main, t + 20 * k, MotionEvent.ACTION_MOVE, cx + dx / n * (4 - k) / 4, cy + dy / n * (4 - k) / 4);
			touch(main, t + 100, MotionEvent.ACTION_UP, cx, cy);
			idle();
		}
	}

	/** A tap on an empty spot of the map, above its centre. */
	protected void tapMap(MainActivity main) {
		tap(main, main.mapView.getWidth() / 2, main.mapView.getHeight() / 3);
	}

	private void tap(MainActivity main, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(main, t, MotionEvent.ACTION_DOWN, x, y);
		touch(main, t + 50, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	private static void touch(MainActivity main, long t, int action, float x, float y) {
		int[] at = new int[2];
		main.mapView.getLocationInWindow(at);
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x + at[0], y + at[1], 0));
	}
}
