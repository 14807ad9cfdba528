package com.belroria.lutu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

/**
 * Base of the map and navigation screens: keeps each on the AppManager stack and records the
 * time of the last touch, which drive mode reads (null until the first touch).
 */
public class BaseActivity extends FragmentActivity {
	public static Long mTouchTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mTouchTime = System.currentTimeMillis();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
