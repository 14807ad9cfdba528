/*
 * Starts a navigation, leaves it with the back key once the ready prompt is spoken, and expects
 * the next tap on the navigation button to offer continuing it. Confirming, followed by a location
 * fix, starts a new navigation that ends at the earlier destination. Its spoken prompt now adds
 * the distance and the time.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.belroria.lutu.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** An unfinished navigation is offered on the next destination search and continues. */
public class ResumeNavigationTest extends NavTestCase {

	@Test
	public void anUnfinishedNavigationContinuesToItsDestination() {
		MainActivity main = startApp();
		SimpleNaviActivity navi = navigate(main);
		waitForSpeech("导航准备完毕");
		// The back key goes straight to onKeyDown and returns to the same MainActivity instance.
		navi.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(main, opened(navi, MainActivity.class));

		click(main, R.id.ib_nav);
		NavigationSearchActivity search = opened(main, NavigationSearchActivity.class);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals("是否继续上次导航? | 取消 | 确认 | ", texts(offer.getWindow().getDecorView()));
		offer.findViewById(R.id.btn_pos).performClick();
		idle();
		// The resumed navigation is looked for only after this fix.
		fix(LAT, LNG, 0, 0);
		SimpleNaviActivity resumed = opened(search, SimpleNaviActivity.class);
		Intent to = resumed.getIntent();
		assertEquals(39.90278, to.getDoubleExtra("end_latitude", 0), 1e-6);
		assertEquals(116.42714, to.getDoubleExtra("end_longitude", 0), 1e-6);
		waitForSpeech("导航准备完毕，全程2.6公里，预计4分钟");
	}
}
