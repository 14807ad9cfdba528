package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belroria.lutu.R;

import org.altalin.utils.ServerHelper;
import org.junit.Test;

import java.util.concurrent.Callable;

/** My shares from mycenter, pull to refresh, load more, a row opens its page. */
public class MySharesTest extends AccountTestCase {

	/** Shares the item as the seeded user, the way the share dialog posts it. */
	static void share(String id) {
		ServerHelper.sendPost("http://if.server.example:9003/roadshare", "{\"userid\":\"10001\",\"id\":\"" + id + "\",\"sm\":2}");
	}

	@Test
	public void theSharesListRefreshesAndLoadsMore() {
		for (String id : new String[] { "p1", "p2", "p3", "p4", "p5", "p6", "p7", "p8", "v9", "v10", "e12" })
			share(id);
		ActivityMyLutu hub = loggedInHub();
		click(hub, R.id.rl_my_share);
		final ActivityInfo info = opened(hub, ActivityInfo.class);
		rows(info, 10);
		assertTrue(texts(info), texts(info).contains("东单北大街 | 事故 | "));
		assertTrue(texts(info), texts(info).contains("分享到微信朋友圈"));

		share("e13");
		ListView list = (ListView) info.findViewById(R.id.listViewInfo);
		// A finger drags the list down from its top and lets go.
		long t = SystemClock.uptimeMillis();
		for (int y = 50; y <= 450; y += 100)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 50 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
		waitForText(info, "崇文门外大街");
		rows(info, 10);

		// Scrolled to the end, the footer offers more.
		list.setSelection(list.getCount() - 2);
		advance(100);
		View footer = list.getChildAt(list.getChildCount() - 1);
		assertEquals("查看更多 | ", texts(footer));
		footer.performClick();
		rows(info, 12);
		list.performItemClick(null, 12, 12);
		Intent page = shadowOf(info).getNextStartedActivity();
		assertEquals(ActivityBrowser.class.getName(), page.getComponent().getClassName());
		assertEquals("http://if.server.example:9002/share/1.html", page.getStringExtra("url"));
	}

	private void rows(final ActivityInfo info, final int n) {
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return info.adapter != null && info.adapter.getCount() == n;
			}
		});
	}
}
