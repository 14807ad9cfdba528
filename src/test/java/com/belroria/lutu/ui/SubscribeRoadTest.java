/*
 * Exercises the road tab of the subscription screens: it opens them through the login, adds roads
 * through via points picked from the place search, and edits a saved one. Each test then checks
 * the toast and list text the app shows and the record the stub server stored under "subs". Both
 * refusals, a road over 30 km and one identical to a saved road, leave the stored count unchanged.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Add a road through a via point (routed, with its blocks as cusgps), edit one, and the refusals. */
public class SubscribeRoadTest extends SubscribeTestCase {

	@Test
	public void addsARoadThroughAViaPoint() {
		// A null text waits for the empty-list picture, so the user starts with no subscriptions.
		ActivitySubscribe subscribe = openSubscriptions(null);
		click(subscribe, R.id.radio_road);
		click(subscribe, R.id.iv_add);
		ActivitySubscribeAdd add = opened(subscribe, ActivitySubscribeAdd.class);
		// The start is filled in before any pick, shown as 我的位置.
		assertTrue(texts(add), texts(add).contains("我的位置"));
		pickSuggestion(add, R.id.tv_end, "北京站");
		// iv_add adds a via row, which the next pick on tv_center fills.
		click(add, R.id.iv_add);
		pickSuggestion(add, R.id.tv_center, "国贸大厦");
		// The shown route runs start | via | end.
		assertTrue(texts(add), texts(add).contains("我的位置 | 国贸大厦 | 北京站"));
		click(add, R.id.tv_saved);
		waitForToast("保存成功");
		back(add);
		waitForShown(subscribe, "途径点： 国贸大厦 | 北京站");

		// get(0) holds because this is the only subscription saved.
		Map<String, Object> road = StubServer.records("subs").get(0);
		// The stored roadname has the located address where the screen shows 我的位置.
		String start = Deeper.getInstance().mUser.getLocatedAddress();
		assertEquals(start + ",国贸大厦,北京站", road.get("roadname"));
		// One gps point per place: start, via and end.
		assertEquals(3, ((List<?>) road.get("gps")).size());
		assertEquals(2L, road.get("type"));
		// about 5.5 km east, then 3 km back west
		assertEquals(8.0, ((Number) road.get("mile")).doubleValue(), 1);
		// The first cusgps block id is a lat_lng cell cut to two decimals, the form
		// RoadSubscribeUtilTest also checks.
		Map<?, ?> block = (Map<?, ?>) ((List<?>) road.get("cusgps")).get(0);
		assertEquals("39.90_116.39", block.get("id"));
	}

	@Test
	public void keepsBothViaPointsAfterAnEmptyRowIsDeleted() {
		ActivitySubscribe subscribe = openSubscriptions(null);
		click(subscribe, R.id.radio_road);
		click(subscribe, R.id.iv_add);
		ActivitySubscribeAdd add = opened(subscribe, ActivitySubscribeAdd.class);
		pickSuggestion(add, R.id.tv_end, "北京站");
		click(add, R.id.iv_add);
		click(add, R.id.iv_add);
		// Of the two empty via rows added, one is deleted; the one left takes the next pick.
		click(add, R.id.iv_delete);
		pickSuggestion(add, R.id.tv_center, "国贸大厦");
		click(add, R.id.iv_add);
		pickSuggestion(add, R.id.tv_center, "北京西站");
		// The via picked last is shown ahead of the earlier one, and the stored roadname keeps
		// that order.
		assertTrue(texts(add), texts(add).contains("我的位置 | 北京西站 | 国贸大厦 | 北京站"));
		click(add, R.id.tv_saved);
		waitForToast("保存成功");

		String start = Deeper.getInstance().mUser.getLocatedAddress();
		assertEquals(start + ",北京西站,国贸大厦,北京站", StubServer.records("subs").get(0).get("roadname"));
	}

	@Test
	public void refusesFarAndRepeatedRoads() throws Exception {
		// Seeds a weekday 08:00 road subscription on the stub server before the app starts.
		subscribe(2, "北京站,国贸大厦", points("39.902780,116.427140", "39.909500,116.460200"), "1,2,3,4,5", "08:00");
		ActivitySubscribe subscribe = openSubscriptions(null);
		click(subscribe, R.id.radio_road);
		waitForShown(subscribe, "国贸大厦");
		click(subscribe, R.id.iv_add);
		ActivitySubscribeAdd add = opened(subscribe, ActivitySubscribeAdd.class);
		pickBySearch(add, R.id.tv_start, "北京西站");
		pickBySearch(add, R.id.tv_end, "首都国际机场");
		click(add, R.id.tv_saved);
		// Read at once, with no wait: the toast is already up when the click returns.
		assertEquals("路段距离大于30公里", ShadowToast.getTextOfLatestToast());

		pickBySearch(add, R.id.tv_start, "北京站");
		pickBySearch(add, R.id.tv_end, "国贸大厦");
		click(add, R.id.tv_saved);
		waitForToast("保存失败：已存在相同路线");
		// The duplicate was not stored; only the seeded record remains.
		assertEquals(1, StubServer.records("subs").size());
	}

	@Test
	public void editsARoad() throws Exception {
		subscribe(2, "北京站,国贸大厦", points("39.902780,116.427140", "39.909500,116.460200"), "1,2,3,4,5", "08:00");
		ActivitySubscribe subscribe = openSubscriptions(null);
		click(subscribe, R.id.radio_road);
		waitForShown(subscribe, "国贸大厦");
		row(subscribe, "国贸大厦").findViewById(R.id.layout_write).performClick();
		ActivitySubscribeAdd add = opened(subscribe, ActivitySubscribeAdd.class);
		// The editor shows the saved road's start and end.
		assertEquals("北京站 | 国贸大厦", text(add, R.id.tv_start) + " | " + text(add, R.id.tv_end));
		click(add, R.id.tv_saved);
		assertEquals("没有修改！", ShadowToast.getTextOfLatestToast());
		back(add);

		row(subscribe, "国贸大厦").findViewById(R.id.layout_write).performClick();
		add = opened(subscribe, ActivitySubscribeAdd.class);
		// Leaves exactly Saturday and Sunday checked, clearing the seeded 1 to 5.
		days(add, R.id.layout_day, 6, 7);
		click(add, R.id.tv_saved);
		waitForToast("保存成功");
		back(add);
		waitForShown(subscribe, "08:00   周六 周日");
		Map<String, Object> road = StubServer.records("subs").get(0);
		// The same record is updated in place, with new days and an unchanged roadname.
		assertEquals("6,7 北京站,国贸大厦", road.get("week") + " " + road.get("roadname"));
	}
}
