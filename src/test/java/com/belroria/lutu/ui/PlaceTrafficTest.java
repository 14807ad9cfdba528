/*
 * Drives the place-traffic screen, ActivitySubscribeAddress, from two starting points: a
 * subscription row and an arriving push. It then checks what the screen draws. Each test first
 * waits in shown until the pager footer is visible. It then reads the map through markers, which
 * folds every on-screen marker into one string: numbered items first, then the position of each
 * marker that carries no ItemPm. The list test goes on through share to the screenshot, and the
 * rotation test rebuilds the screen and expects the same markers.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.amap.api.maps.model.Marker;
import com.belroria.lutu.R;
import com.belroria.lutu.entity.ItemPm;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

/** The traffic around a place, from the list or a push: numbered markers, the pager, share and screenshot. */
public class PlaceTrafficTest extends SubscribeTestCase {

	@Test
	public void thePlacesTrafficFromTheList() throws Exception {
		// The leading 1 is the kind used for places in these tests (roads use 2). Days 1 to 5 are
		// the working days, at 08:00.
		subscribe(1, "天安门", "39.908722,116.397499", "1,2,3,4,5", "08:00");
		ActivitySubscribe subscribe = openSubscriptions("天安门");
		clickRow(subscribe, R.id.listViewInfo, "天安门");
		ActivitySubscribeAddress address = opened(subscribe, ActivitySubscribeAddress.class);
		// This must come before markers, because until the pager footer is visible the traffic
		// items may not be on the map yet.
		shown(address);
		// the four places within 1.5 km, the farthest first
		assertEquals("1 王府井大街, 2 前门大街, 3 西长安街, 4 东长安街, lat/lng: (39.908722,116.397499)", markers(address));
		// the first is selected: its speed, heading and age above the pager of all four
		String shown = texts(address);
		// The selected item's speed and heading lead the joined texts. The pattern only checks
		// that the four roads appear somewhere in marker order.
		assertTrue(shown, shown.startsWith("订阅路况 | 25 | 从南向北 | ") && shown.matches(".*王府井大街.*前门大街.*西长安街.*东长安街.*"));

		click(address, R.id.iv_share);
		ActivityDialogShare share = opened(address, ActivityDialogShare.class);
		// The share screen gets the selected item's road as the extra rs, which here is the first
		// marker's road.
		assertEquals("王府井大街", share.getIntent().getStringExtra("rs"));
		click(share, R.id.text_screenshot);
		back(share);
		// The screenshot comes back asynchronously. The wait ends once the newest dialog holds the
		// screenshot view, and only then is the cached file expected to be non-empty.
		waitFor("the screenshot", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iv_screenshot) != null;
			}
		});
		assertTrue(new File(address.getExternalCacheDir(), "screenshot.png").length() > 0);
	}

	@Test
	public void thePlacesTrafficIsMadeAgainWhenTheDeviceTurns() throws Exception {
		subscribe(1, "天安门", "39.908722,116.397499", "1,2,3,4,5", "08:00");
		ActivitySubscribe subscribe = openSubscriptions("天安门");
		clickRow(subscribe, R.id.listViewInfo, "天安门");
		// The screen is built through a controller rather than opened, so that recreate can be
		// called on it to imitate the turn.
		ActivityController<ActivitySubscribeAddress> screen = Robolectric.buildActivity(ActivitySubscribeAddress.class,
				shadowOf(subscribe).getNextStartedActivity()).setup();
		shown(screen.get());
		// turned, the screen is made again from its saved state, pager pages included
		ActivitySubscribeAddress turned = screen.recreate().get();
		shown(turned);
		assertEquals("1 王府井大街, 2 前门大街, 3 西长安街, 4 东长安街, lat/lng: (39.908722,116.397499)", markers(turned));
	}

	@Test
	public void aPushOpensThePlacesTraffic() throws Exception {
		startApp();
		// The extra carries the place's latitude and longitude in co, joined by an underscore, and
		// its name in rn. The markers string later shows them as 39.90278,116.42714, without the
		// trailing zero.
		PushAgent.getInstance(app).onMessageArrived(new UMessage(new JSONObject(
				"{title:'路况提醒', text:'北京站附近拥堵', extra:{co:'39.902780_116.427140', rn:'北京站'}}")));
		ActivityDialogSubscribe dialog = opened(null, ActivityDialogSubscribe.class);
		assertEquals("北京站周边路况 | 北京站附近拥堵 | 忽略 | 查看 | ", texts(dialog));
		click(dialog, R.id.tv_confirm);
		ActivitySubscribeAddress address = opened(dialog, ActivitySubscribeAddress.class);
		shown(address);
		assertEquals("1 东二环, 2 建国门内大街, 3 东单北大街, 4 东二环, lat/lng: (39.90278,116.42714)", markers(address));
	}

	/**
	 * Polls until the pager footer is VISIBLE, which these tests take as the sign that the traffic
	 * has arrived.
	 */
	private void shown(final BaseSubscribeInfoActivity activity) {
		waitFor("the traffic", new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.pagerFooter).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** The markers' numbers and roads, then where the place's label is. */
	static String markers(BaseSubscribeInfoActivity activity) {
		StringBuilder numbered = new StringBuilder(), label = new StringBuilder();
		// A marker whose object is an ItemPm adds "nPos rs, ". Any other marker adds its position
		// and a space. For example, two items and one label give "1 A, 2 B, lat/lng:
		// (39.9,116.4)".
		for (Marker m : activity.aMap.getMapScreenMarkers()) {
			if (m.getObject() instanceof ItemPm)
				numbered.append(((ItemPm) m.getObject()).nPos).append(' ').append(((ItemPm) m.getObject()).rs).append(", ");
			else
				label.append(m.getPosition()).append(' ');
		}
		// Only the label part is trimmed. With no label marker, the result keeps the trailing ", "
		// of the last item.
		return numbered + label.toString().trim();
	}
}
