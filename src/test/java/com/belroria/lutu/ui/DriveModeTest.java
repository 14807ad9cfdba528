/*
 * Drives the main screen into and out of drive mode under Robolectric. The tests feed location
 * fixes and let simulated time pass, then check the toasts, the speech logged under the
 * SpeechSynthesizer tag, the visible views and the map markers. Each test depends on untouched
 * moving BaseActivity.mTouchTime back by as much as the looper clock advances, so the app sees the
 * last touch as that old.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.amap.api.maps.model.Marker;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.view.ItemMovie;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Drive mode: entered when moving fast untouched for 10 s; it looks ahead and speaks; a tap leaves it. */
public class DriveModeTest extends MapTestCase {

	@Test
	public void drivingUntouchedSpeaksWhatIsAhead() {
		MainActivity main = startApp();
		cards(main);
		tapMap(main);
		// The tapMap just before gives the first touch that entry needs; 11000 ms is past the 10 s
		// limit.
		untouched(11000);
		// 1.3 km west of 东长安街, driving east at 18 km/h
		fix(39.9075, 116.39, 5, 90);
		assertEquals("进入驾驶模式", ShadowToast.getTextOfLatestToast());
		// The spoken average of 22 km/h differs from the car's own 18 km/h, which is 5 m/s × 3.6.
		assertEquals("前方1.3公里，东长安街，从西向东，平均车速22公里", ShadowLog.getLogsForTag("SpeechSynthesizer").get(0).msg);
		assertTrue(texts(main), texts(main).contains("18 | km/h | 东长安街 | 从西向东 | "));
		assertNotNull(Local.G_FRAG_MAIN.markMyDirection);
		assertEquals(View.VISIBLE, main.findViewById(R.id.imageButtonDirection).getVisibility());

		// A tap on a bubble marker, not on the empty map, is what leaves drive mode here.
		tap(main, bubble(main));
		assertEquals("退出驾驶模式", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.layoutDriveSpeed).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.imageButtonAdd).getVisibility());
	}

	/** Entry needs a first touch, then no touch for over 10 s, and over 2 m/s; the refresh button leaves. */
	@Test
	public void entryAndExitRules() {
		MainActivity main = startApp();
		cards(main);
		untouched(11000);
		fix(39.9080, 116.3900, 5, 90);
		// The 5 m/s speed is stored, so the refusal below comes from the missing first touch, not
		// from a missing speed.
		assertEquals(5, main.aMapLocation.getSpeed(), 0);
		assertFalse("never touched", driving(main));

		// Only the clock moves; with no adjustment of the touch time, this just spaces this step
		// from the one before.
		advance(11000);
		tapMap(main);
		untouched(5000);
		fix(39.9080, 116.3920, 5, 90);
		// Only 5 s have passed since the tap, below the 10 s limit.
		assertFalse("touched 5 s ago", driving(main));

		untouched(11000);
		fix(39.9080, 116.3940, 2, 90);
		// Exactly 2 m/s is refused, so the speed must be strictly above 2.
		assertFalse("at 2 m/s", driving(main));

		untouched(11000);
		fix(39.9080, 116.3960, 2.5f, 90);
		// The tap now lies 5 + 11 = 16 s back, and 2.5 m/s is over the limit.
		assertTrue("at 2.5 m/s, untouched for 16 s", driving(main));

		click(main, R.id.rl_refresh);
		assertFalse(driving(main));
		assertEquals("退出驾驶模式", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Drive mode counts as on only while its speed panel is visible.
	 */
	private static boolean driving(MainActivity main) {
		return main.findViewById(R.id.layoutDriveSpeed).getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns the first on-screen marker that carries an ItemMovie, and fails the test if there is
	 * none.
	 */
	private static Marker bubble(MainActivity main) {
		for (Marker m : main.aMap.getMapScreenMarkers())
			if (m.getObject() instanceof ItemMovie)
				return m;
		throw new AssertionError("no bubble on the map");
	}
}
