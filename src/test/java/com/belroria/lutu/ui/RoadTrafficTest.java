package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belroria.lutu.R;

import org.junit.Test;

import java.util.concurrent.Callable;

/** The traffic along a road: three plans, the items along the chosen one as markers and pages; a road with none. */
public class RoadTrafficTest extends SubscribeTestCase {
	/** The numbered items, then the start and the end. */
	private static final String TRAFFIC = "1 建国门内大街, 2 西长安街, lat/lng: (39.9076,116.425) lat/lng: (39.9073,116.38)";

	@Test
	public void theRoadsTrafficAlongItsPlans() throws Exception {
		subscribe(2, "建国门,西单", points("39.9076,116.4250", "39.9073,116.3800"), "1,2,3,4,5", "08:00");
		subscribe(2, "颐和园,圆明园", points("39.9999,116.2755", "40.0080,116.2980"), "1,2,3,4,5", "08:00");
		ActivitySubscribe subscribe = openSubscriptions(null);
		click(subscribe, R.id.radio_road);
		waitForShown(subscribe, "西单");
		clickRow(subscribe, R.id.listViewInfo, "西单");
		final ActivitySubscribeRoad road = opened(subscribe, ActivitySubscribeRoad.class);
		waitFor("the plans", new Callable<Boolean>() {
			public Boolean call() {
				return road.findViewById(R.id.rg_plan).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("6分钟\n3.8公里 6分钟\n3.8公里 6分钟\n3.8公里", text(road, R.id.radio_plan1) + " " + text(road, R.id.radio_plan2)
				+ " " + text(road, R.id.radio_plan3));
		// westward: the clip and the picture on the westward side, not the eastward picture between them
		waitFor("the traffic", markers(road, TRAFFIC));
		assertTrue(texts(road), texts(road).matches("(?s).*从东向西.*建国门内大街.*西长安街.*"));

		// choosing a plan clears the markers until its own traffic is in
		click(road, R.id.radio_plan3);
		waitFor("the third plan's traffic", markers(road, TRAFFIC));

		// a road with nothing along it says so
		back(road);
		clickRow(subscribe, R.id.listViewInfo, "圆明园");
		final ActivitySubscribeRoad empty = opened(subscribe, ActivitySubscribeRoad.class);
		waitFor("no traffic", new Callable<Boolean>() {
			public Boolean call() {
				return text(empty, R.id.tv_map_top_title).equals("暂无数据！");
			}
		});
	}

	private static Callable<Boolean> markers(final ActivitySubscribeRoad road, final String shown) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return PlaceTrafficTest.markers(road).equals(shown);
			}
		};
	}
}
