package com.belroria.lutu.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Steps the detail and media screens share: swipes and taps. */
public abstract class DetailTestCase extends MapTestCase {

	/** A finger flung across the view from x to x. */
	protected void swipe(View v, float fromX, float toX) {
		touch(v, fromX, toX, 40);
	}

	/** A finger tapping the view. */
	protected void tap(View v) {
		touch(v, 50, 50, 50);
	}

	private void touch(View v, float fromX, float toX, long ms) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		if (fromX != toX)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, toX, 50, 0));
		idle();
	}
}
