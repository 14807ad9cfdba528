package com.belroria.lutu.ui;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.LatLng;
import com.belroria.lutu.AppTestCase;
import com.belroria.lutu.view.FancyCoverFlow;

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

	/** A tap on the map where it shows the point, through the screen as a finger taps. */
	protected void tap(MainActivity main, LatLng p) {
		Point s = main.aMap.getProjection().toScreenLocation(p);
		int[] at = new int[2];
		main.mapView.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, s.x + at[0], s.y + at[1], 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, s.x + at[0], s.y + at[1], 0));
		idle();
	}
}
