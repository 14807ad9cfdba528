package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belroria.lutu.R;
import com.belroria.lutu.entity.ItemCarDetailManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The rules the detail jobs rest on: a trip's 3-minute segments, and what a share sends per type. */
public class DetailRulesTest extends DetailTestCase {

	@Test
	public void aTripSplitsIntoThreeMinuteSegments() throws Exception {
		JSONArray list = new JSONArray();
		list.put(item(1, "10:01:10", 30)).put(item(1, "10:03:00", 25)).put(item(1, "10:04:00", 12)).put(item(2, "10:05:30", 8));
		ItemCarDetailManager trip = new ItemCarDetailManager();
		trip.setJson(new JSONObject().put("list", list).put("pg", new JSONArray().put("39.9_116.4_30.0").put("39.91_116.41_12.0")));
		// from the last item's time, rounded up to the minute, back in steps of three minutes
		assertEquals("[10:06, 10:03, 10:00, 09:57, 09:54, 09:51]", trip.lstTime.toString());
		assertEquals(3, trip.getImgSpeeds().size());
		assertEquals(1, trip.getVideoSpeeds().size());
		assertEquals(2, trip.getAllSpeeds().size());
		// a segment holds its pictures and its clip, both ends included
		JSONObject last = trip.getJson("10:03-10:06");
		assertEquals(2, last.getJSONArray("images").length());
		assertEquals("10:03:00", last.getJSONArray("images").getJSONObject(0).getString("t"));
		assertEquals("10:05:30", last.getJSONObject("video").getString("t"));
		JSONObject before = trip.getJson("10:00-10:03");
		assertEquals(2, before.getJSONArray("images").length());
		assertEquals(true, before.isNull("video"));
		assertEquals(0, trip.getJson("09:51-09:54").getJSONArray("images").length());
	}

	@Test
	public void aShareSendsAListOrOneItemByType() {
		MainActivity main = startApp();
		click(main, R.id.toggleButtonSpan);
		click(main, R.id.imageButtonUpload);
		logIn(main);
		// pictures (1) and a trip's pictures (4) go as the list "ids"
		share(1, "ids", "{\"ids\":\"[\\\"p1_0\\\",\\\"p1_1\\\"]\"}");
		assertEquals("[p1_0, p1_1]", shared(1));
		share(4, "ids", "{\"ids\":\"[\\\"obd1001_0\\\"]\"}");
		assertEquals("[obd1001_0]", shared(2));
		// a clip (2), an event (3) and a trip's clip (5) go as the one "id"
		share(2, "id", "{\"id\":\"v9\"}");
		assertEquals("[v9]", shared(3));
		share(3, "id", "{\"id\":\"e12\"}");
		assertEquals("[e12]", shared(4));
		share(5, "id", "{\"id\":\"obd1001_3\"}");
		assertEquals("[obd1001_3]", shared(5));
		// a clip given as a list sends nothing to share
		share(2, "ids", "{\"ids\":\"[\\\"v9\\\"]\"}");
		assertEquals(app.getString(R.string.err_json), ShadowToast.getTextOfLatestToast());
		assertEquals(5, StubServer.records("shares").size());
	}

	private static JSONObject item(int rt, String t, double speed) throws Exception {
		return new JSONObject().put("rt", rt).put("t", t).put("as", speed).put("is", speed).put("rs", "东长安街")
				.put("u", "http://if.server.example:9002/img/x.png").put("g", "39.9,116.4,39.9,116.41");
	}

	/** The share dialog as a detail screen opens it, sent to a WeChat friend. */
	private void share(int type, String key, String ids) {
		final int sent = requests();
		Intent intent = new Intent(app, ActivityDialogShare.class).putExtra("type", type).putExtra(key, ids)
				.putExtra("rs", "东长安街").putExtra("time", "10:01:10");
		ActivityDialogShare share = Robolectric.buildActivity(ActivityDialogShare.class, intent).setup().get();
		click(share, R.id.text_weixin);
		waitFor("the share", new Callable<Boolean>() {
			public Boolean call() {
				return requests() > sent || app.getString(R.string.err_json).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static int requests() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI"))
			if (item.msg.startsWith("sendReq"))
				n++;
		return n;
	}

	/** The ids of the n-th share the server keeps. */
	@SuppressWarnings("unchecked")
	private static String shared(int n) {
		List<Map<String, Object>> shares = StubServer.records("shares");
		assertEquals(n, shares.size());
		StringBuilder ids = new StringBuilder();
		for (Object o : (List<Object>) shares.get(n - 1).get("_of"))
			ids.append(ids.length() == 0 ? "[" : ", ").append(((Map<String, Object>) o).get("id"));
		return ids.append("]").toString();
	}
}
