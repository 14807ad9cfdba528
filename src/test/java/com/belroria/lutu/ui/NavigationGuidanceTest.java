/*
 * Drives two GPS navigation screens through a whole trip to 北京站 by feeding location fixes and
 * waiting on the texts logged as spoken. One test starts from the selected route card's start
 * button and reaches SimpleNaviActivity; the other goes through the route details to
 * NavRealTimeActivity. Both check the traffic-ahead card and its speech, then arrive, leave with
 * back, and read the share_date preferences to confirm that the navigation is marked over and the
 * stored last latitude is gone.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;

import com.belroria.lutu.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** GPS navigation from a route card and from the route details. */
public class NavigationGuidanceTest extends NavTestCase {

	@Test
	public void fixesGuideToTheEndWithTheTrafficAheadAndCancelAfterArrivalEndsTheNavigation() {
		MainActivity main = startApp();
		// navigate() has already made a first fix at S_LAT, S_LNG and waited for the route cards,
		// so the planner knows the start here.
		final SimpleNaviActivity navi = navigate(main);
		waitForSpeech("导航准备完毕，全程2.9公里，预计5分钟");
		// The preparation speech comes before this fix; the start of guidance is only spoken after
		// a further fix at the start point.
		fix(S_LAT, S_LNG, 11, 103);
		waitForSpeech("开始导航，前方2915米到达目的地");

		// getsubtraffic answers the cameras along the route; the one ahead is shown and spoken
		waitFor("the traffic ahead", new Callable<Boolean>() {
			public Boolean call() {
				return navi.findViewById(R.id.rl_layout).getVisibility() == View.VISIBLE;
			}
		});
		// The card's texts must begin in this order: distance, direction, road, average speed,
		// unit.
		assertTrue(texts(navi.findViewById(R.id.rl_layout)), texts(navi.findViewById(R.id.rl_layout))
				.startsWith("971米 | 从西向东 | 东长安街 | 14 | 公里/小时"));
		assertTrue(spoken(), spoken().contains("前方距离971米，东长安街，从西向东，平均车速14公里"));

		// A fix a few metres from the station point is what brings the arrival speech.
		fix(39.90280, 116.42710, 11, 103);
		waitForSpeech("到达目的地");
		// Back after arrival must finish the screen at once and start MainActivity, with no
		// question asked.
		navi.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(navi.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(navi).getNextStartedActivity().getComponent().getClassName());
		// share_date holds the resume state that NavigationRulesTest offers again; nav_isover true
		// and no last_latitude mean no unfinished navigation is left.
		SharedPreferences state = app.getSharedPreferences("share_date", 0);
		assertTrue(state.getBoolean("nav_isover", false));
		assertFalse(state.contains("last_latitude"));
	}

	@Test
	public void fromTheDetailsTheTrafficAheadShowsAndArrivalEndsTheNavigation() {
		MainActivity main = startApp();
		NavMapActivity map = routes(main, "北京站", S_LAT, S_LNG);
		((Gallery) map.findViewById(R.id.gallery_flow)).getSelectedView().findViewById(R.id.ll_look_details).performClick();
		LookDetailsActivity details = opened(map, LookDetailsActivity.class);
		click(details, R.id.rl_startnav);
		final NavRealTimeActivity navi = opened(details, NavRealTimeActivity.class);
		// This screen speaks with ASCII commas, SimpleNaviActivity with full-width ones, so each
		// expected text must match its own screen.
		waitForSpeech("导航准备完毕,全程2.9公里,预计5分钟");
		fix(S_LAT, S_LNG, 11, 103);
		// 300 m along, the camera on 东长安街 ahead is spoken; once its picture is in, a fix 200 m on shows it too
		fix(39.90913, 116.39762, 11, 103);
		waitForSpeech("东长安街从西向东平均车速14公里");
		waitFor("the picture of the traffic ahead", new Callable<Boolean>() {
			public Boolean call() {
				// The field is read by its name through reflection; renaming bitmapVisibe breaks
				// this wait.
				return ReflectionHelpers.getField(navi, "bitmapVisibe") != null;
			}
		});
		fix(39.90852, 116.40044, 11, 103);
		String card = texts(navi.findViewById(R.id.rl_layout));
		assertTrue(card, card.contains("从西向东 | 14 | 公里/小时"));
		fix(39.90280, 116.42710, 11, 103);
		waitForSpeech("到达目的地");
		navi.onBackPressed();
		assertTrue(navi.isFinishing());
		SharedPreferences state = app.getSharedPreferences("share_date", 0);
		assertTrue(state.getBoolean("nav_isover", false));
		assertFalse(state.contains("last_latitude"));
	}
}
