package com.belroria.lutu.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.entity.UserInfoEntity;

import java.util.HashMap;
import java.util.Map;

import org.altalin.utils.ServerHelper;

/** Steps the detail and media screens share: a login, swipes and taps. */
public abstract class DetailTestCase extends MapTestCase {

	/** The seeded user logs in: the server's answer is kept as ActivityLogin keeps it. */
	protected void logIn() {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("username", "13800138000");
		arg.put("password", "123456");
		arg.put("type", 2);
		String answer = ServerHelper.getAPI("login", ServerHelper.genParamJsonX(arg), 9003);
		Deeper.getInstance().mUser.setUserInfoEntity(new UserInfoEntity(ServerHelper.getJson(answer)));
	}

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
