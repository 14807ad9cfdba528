/*
 * Drives two static RoadSubscribeUtil entry points with routes built by line.
 * prepareDataForSubscribingWithGpsJsonArray reports through its callback whether a route is long
 * enough, and it returns the 0.01-degree blocks with their direction ranges.
 * resourceToMatchGpsPointNew posts a Message holding the traffic items found along a route. match
 * waits on the main looper for that message.
 */
package com.belroria.lutu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.navi.model.NaviLatLng;
import com.belroria.lutu.AppTestCase;
import com.belroria.lutu.entity.ItemPm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** How a road subscription reads its route: blocks of 0.01 degree with their directions, and the traffic along it. */
public class RoadSubscribeUtilTest extends AppTestCase {

	@Test
	public void aRouteBecomesBlocksWithTheirDirections() {
		// The callback has run by the time the call returns, since got is read straight after it.
		final Object[] got = new Object[2];
		RoadSubscribeUtil.JsonArrayCallback callback = new RoadSubscribeUtil.JsonArrayCallback() {
			public void callback(boolean isOver, List<String> blocks, List symbolPoints, JSONArray json) {
				got[0] = isOver;
				got[1] = json;
			}
		};
		// ten points are too few to subscribe
		RoadSubscribeUtil.prepareDataForSubscribingWithGpsJsonArray(line(39.905, 116.3951, 0, 0.002, 10), callback);
		// Too short: isOver is false and no json is given.
		assertEquals(false, got[0]);
		assertNull(got[1]);

		// east through four cells, once off the road for a single point, then north at the end
		List<NaviLatLng> route = line(39.905, 116.3951, 0, 0.002, 15);
		// Inserts an off-road point south of the line (39.899 against 39.905).
		route.add(10, new NaviLatLng(39.899, 116.4141));
		// Repeats the third point, so two neighbouring points are equal.
		route.add(3, route.get(2));
		// Adds two points going north from 39.907, 116.4231, the lng of the last east point.
		route.addAll(line(39.907, 116.4231, 0.002, 0, 2));
		RoadSubscribeUtil.prepareDataForSubscribingWithGpsJsonArray(route, callback);
		assertEquals(true, got[0]);
		// 15 + 1 + 1 + 2 = 19 points go in, so the call removes one point from the passed list.
		assertEquals(18, route.size());
		// Ids cut lat and lng to two decimals, for example 116.3951 to 116.39. East legs give
		// 90.0-90.0, and the last block's range reaches 360.0 with the turn north.
		assertEquals("39.90_116.39 90.0-90.0, 39.90_116.40 90.0-90.0, 39.90_116.41 90.0-90.0, 39.90_116.41 90.0-90.0, "
				+ "39.90_116.42 90.0-360.0", blocks((JSONArray) got[1]));
	}

	@Test
	public void trafficIsMatchedAlongTheRouteInItsOrder() throws Exception {
		// north-east in steps of about 140 m
		List<NaviLatLng> route = line(39.900, 116.400, 0.001, 0.001, 20);
		List<ItemPm> items = new ArrayList<ItemPm>();
		items.add(item("near the fourth point", 39.90305, 116.40300));
		items.add(item("beside the seventh leg", 39.9066, 116.4065));
		// This item is 0.01 degree east of the route point at the same latitude.
		items.add(item("a street away", 39.9100, 116.4200));
		// This item lies near the third point, behind the seventh-leg match, and is left out, so
		// matching only moves forward along the route.
		items.add(item("behind the last match", 39.90205, 116.40200));
		items.add(item("near the sixteenth point", 39.91502, 116.41500));
		Message got = match(items, route);
		// The message has what 1 and the matched ItemPm list as obj.
		assertEquals(1, got.what);
		StringBuilder matched = new StringBuilder();
		for (Object o : (List<?>) got.obj)
			matched.append(((ItemPm) o).rs).append("; ");
		assertEquals("near the fourth point; beside the seventh leg; near the sixteenth point; ", matched.toString());
	}

	@Test
	public void trafficBesideAnEastOrANorthLegIsMatched() throws Exception {
		// east in steps of about 170 m, then north in steps of about 220 m
		List<NaviLatLng> route = line(39.900, 116.400, 0, 0.002, 6);
		route.addAll(line(39.902, 116.410, 0.002, 0, 6));
		List<ItemPm> items = new ArrayList<ItemPm>();
		// This item is 0.00009 degree north of the east leg, about 10 m away.
		items.add(item("beside the second leg", 39.90009, 116.40300));
		// This item is 0.00012 degree east of the north leg at lng 116.410.
		items.add(item("beside the eighth leg", 39.90700, 116.41012));
		assertEquals(2, ((List<?>) match(items, route).obj).size());
	}

	/** The message the matcher hands its handler once it is done. */
	private Message match(List<ItemPm> items, List<NaviLatLng> route) {
		final Message[] got = new Message[1];
		RoadSubscribeUtil.resourceToMatchGpsPointNew(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// The message is copied because the looper recycles the handled one after
				// handleMessage returns.
				got[0] = Message.obtain(msg);
			}
		}, items, route);
		waitFor("the match", new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		});
		return got[0];
	}

	/**
	 * Builds n points stepping dLat and dLng from lat, lng. The list is mutable so tests can
	 * insert points into it.
	 */
	private static List<NaviLatLng> line(double lat, double lng, double dLat, double dLng, int n) {
		List<NaviLatLng> l = new ArrayList<NaviLatLng>();
		for (int i = 0; i < n; i++)
			l.add(new NaviLatLng(lat + i * dLat, lng + i * dLng));
		return l;
	}

	private static ItemPm item(String road, double lat, double lng) throws Exception {
		// rs carries the label that the matched items are read back by, and g carries the position
		// as "lat,lng".
		return new ItemPm(new JSONObject().put("rt", 1).put("rs", road).put("g", lat + "," + lng), 0);
	}

	/**
	 * Formats each block as its id, then min_d-max_d, joined by ", ".
	 */
	private static String blocks(JSONArray a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.length(); i++) {
			JSONObject b = a.optJSONObject(i);
			sb.append(i > 0 ? ", " : "").append(b.optString("id")).append(' ').append(b.optString("min_d")).append('-').append(b.optString("max_d"));
		}
		return sb.toString();
	}
}
