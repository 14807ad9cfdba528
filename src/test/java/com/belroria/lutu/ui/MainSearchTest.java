/*
 * Exercises the main search screen against the stub server. An address search moves the map camera
 * and enters the address history. The road tab builds a route from the current position to a
 * chosen place, and the subscriptions tab lists places the user subscribed to. Each test opens
 * ActivitySearch from the search button, acts on it, backs out and reopens it to check what the
 * history kept.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.entity.UserInfoEntity;

import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The main search for an address or a road, its history and the subscriptions tab. */
public class MainSearchTest extends NavTestCase {

	@Test
	public void anAddressMovesTheMapAndStaysInTheHistoryBesideTheSubscriptions() throws Exception {
		// a signed-in user with a place subscription on the server
		Deeper.getInstance().mUser.setUserInfoEntity(new UserInfoEntity(new JSONObject(
				"{result:0, userid:'10001', mobile:'13800138000', nick:'路图小明'}")));
		// Seeds a place subscription (type 1) for user 10001 directly on the server; post fails
		// the test unless the result is 0.
		post("http://if.auto.example/addsubtraffic", "{userid:'10001', type:1, roadname:'西单', gps:'39.9060,116.3740'}");
		MainActivity main = startApp();
		click(main, R.id.imageButtonSearch);
		ActivitySearch search = opened(main, ActivitySearch.class);
		// Picking the first suggestion closes the search screen and moves the map to the place.
		pick(type(search, "国贸", 1), 0);
		assertTrue(search.isFinishing());
		back(search);
		// The camera is compared to 1e-4 degrees.
		assertEquals(39.9095, main.aMap.getCameraPosition().target.latitude, 1e-4);
		assertEquals(116.4602, main.aMap.getCameraPosition().target.longitude, 1e-4);

		click(main, R.id.imageButtonSearch);
		search = opened(main, ActivitySearch.class);
		ListView list = (ListView) search.findViewById(R.id.listViewInfo);
		// The history shows the picked place followed by its clear row.
		assertEquals("国贸大厦 | 清空历史记录 | ", texts(list));
		// The settings layout is hidden on the address tab.
		assertEquals(View.GONE, search.findViewById(R.id.layout_setting).getVisibility());

		// the subscriptions tab: the places subtraffic (action 1) lists, with home and company
		click(search, R.id.rb_normal);
		// The subscriptions tab shows the settings layout.
		assertEquals(View.VISIBLE, search.findViewById(R.id.layout_setting).getVisibility());
		assertEquals("西单 | ", texts(list));
		// Tapping the subscribed place closes the search and centres the map on its stored gps,
		// 39.9060,116.3740.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(search.isFinishing());
		assertEquals(39.906, main.aMap.getCameraPosition().target.latitude, 1e-4);
		assertEquals(116.374, main.aMap.getCameraPosition().target.longitude, 1e-4);
	}

	@Test
	public void theClearButtonComesBackWhenTheTabHasHistoryAgain() {
		MainActivity main = startApp();
		click(main, R.id.imageButtonSearch);
		ActivitySearch search = opened(main, ActivitySearch.class);
		pick(type(search, "国贸", 1), 0);
		back(search);
		click(main, R.id.imageButtonSearch);
		search = opened(main, ActivitySearch.class);
		ListView list = (ListView) search.findViewById(R.id.listViewInfo);
		click(search, R.id.radio_road);
		// The road tab has no history yet, so its list is empty with no clear row.
		assertEquals("", texts(list));
		click(search, R.id.radio_address);
		// Back on the address tab, the history and its clear row return.
		assertEquals("国贸大厦 | 清空历史记录 | ", texts(list));
	}

	@Test
	public void aRoadFromHereToAPlaceOpensItsTrafficAndStaysInTheHistory() {
		MainActivity main = startApp();
		click(main, R.id.imageButtonSearch);
		ActivitySearch search = opened(main, ActivitySearch.class);
		click(search, R.id.radio_road);
		// The route starts at the own position by default.
		assertEquals("我的位置", ((TextView) search.findViewById(R.id.tv_start)).getText().toString());
		click(search, R.id.tv_end);
		ActivitySubscribeAddLoc end = opened(search, ActivitySubscribeAddLoc.class);
		type(end, "国贸", 1);
		click(end, R.id.iv_navsearch);
		back(end);
		assertEquals("国贸大厦", ((TextView) search.findViewById(R.id.tv_end)).getText().toString());
		click(search, R.id.tv_search);
		ActivitySubscribeRoad road = opened(search, ActivitySubscribeRoad.class);
		// The gps extra lists two "lat,lng" points, start then end, the start being the own
		// position.
		assertEquals("['39.9087,116.3975','39.9095,116.4602']", road.getIntent().getStringExtra("gps"));
		back(road);
		back(search);

		click(main, R.id.imageButtonSearch);
		search = opened(main, ActivitySearch.class);
		click(search, R.id.radio_road);
		ListView history = (ListView) search.findViewById(R.id.listViewInfo);
		// The road history names the route as the start's road, a dash, and the end place.
		assertEquals("东长安街-国贸大厦 | 清空历史记录 | ", texts(history));
		history.performItemClick(history.getChildAt(0), 0, 0);
		assertEquals("['39.9087,116.3975','39.9095,116.4602']",
				opened(search, ActivitySubscribeRoad.class).getIntent().getStringExtra("gps"));
	}

	@Test
	public void theSearchButtonMovesTheMapToTheFirstPlace() {
		MainActivity main = startApp();
		click(main, R.id.imageButtonSearch);
		ActivitySearch search = opened(main, ActivitySearch.class);
		type(search, "国贸", 1);
		// The search button with no pick moves the map to the first place found.
		click(search, R.id.tv_search);
		assertTrue(search.isFinishing());
		back(search);
		assertEquals(39.9095, main.aMap.getCameraPosition().target.latitude, 1e-4);
		assertEquals(116.4602, main.aMap.getCameraPosition().target.longitude, 1e-4);
	}

	/**
	 * Sends a JSON POST, since setDoOutput switches the request to POST, and asserts that the
	 * reply's result field is 0.
	 */
	private static void post(String url, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		// The loose input, with bare keys and single quotes, is parsed and written out again as
		// strict JSON.
		out.write(new JSONObject(json).toString().getBytes("UTF-8"));
		out.close();
		assertEquals(0, new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getInt("result"));
	}
}
