/*
 * Fills the subscriptions with subscribe (kind 1 places, kind 2 roads) and checks the list
 * screen's two tabs against StubServer's subs records. A row's checkbox toggles status between 1
 * and 0. A road row is deleted after a confirm dialog. With ten places, the add button only shows
 * the limit dialog.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belroria.lutu.R;
import com.belroria.lutu.dao.SubscribeDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The user's places and roads in two tabs, on/off, delete, and the limit of ten. */
public class SubscribeListTest extends SubscribeTestCase {

	@Test
	public void listsSwitchesAndDeletes() throws Exception {
		subscribe(1, "天安门", "39.908722,116.397499", "1,2,3,4,5", "08:00");
		subscribe(1, "北京站", "39.902780,116.427140", "6,7", "09:30");
		subscribe(2, "天安门,国贸大厦,北京站", points("39.908722,116.397499", "39.909500,116.460200", "39.902780,116.427140"),
				"1,2,3,4,5,6,7", "18:00");
		ActivitySubscribe subscribe = openSubscriptions("北京站");
		String shown = texts(subscribe);
		// 北京站 was added after 天安门 but is listed above it.
		assertTrue(shown, shown.indexOf("北京站 | 09:30   周六 周日") < shown.indexOf("天安门 | 08:00  工作日"));
		assertEquals(3, SubscribeDao.getSubscribeAddressListSortDesc().size() + SubscribeDao.getSubscribeRoadListSortDesc().size());

		// the place's push is switched off
		row(subscribe, "北京站").findViewById(R.id.checkBox).performClick();
		// Each toggle waits for the success toast before reading the record. The reset clears it,
		// so the second wait needs a new toast.
		waitForToast("操作成功");
		assertEquals(0L, sub("北京站").get("status"));
		ShadowToast.reset();
		row(subscribe, "北京站").findViewById(R.id.checkBox).performClick();
		waitForToast("操作成功");
		assertEquals(1L, sub("北京站").get("status"));

		click(subscribe, R.id.radio_road);
		// The road's middle point is shown as a waypoint, and days 1 to 7 read as 每天.
		waitForShown(subscribe, "途径点： 国贸大厦");
		assertTrue(texts(subscribe), texts(subscribe).contains("天安门 | 途径点： 国贸大厦 | 北京站 | 18:00  每天"));

		// deleted after the confirm dialog
		row(subscribe, "国贸大厦").findViewById(R.id.layout_delete).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定删除该条路况订阅?"));
		clickDialog(R.id.btn_pos);
		waitForShown(subscribe, null);
		assertFalse(texts(subscribe).contains("国贸大厦"));
		// Three subs existed before, so two remain after the delete.
		assertEquals(2, StubServer.records("subs").size());
	}

	@Test
	public void aTenthSubscriptionIsTheLast() throws Exception {
		for (int i = 0; i < 10; i++)
			subscribe(1, "地点" + i, "39.90" + i + ",116.40", "1", "08:00");
		ActivitySubscribe subscribe = openSubscriptions("地点9");
		click(subscribe, R.id.iv_add);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("为方便查看，您最多可设置10条订阅，请删除不再需要的订阅。"));
	}

	/**
	 * Finds the subs record by roadname. A missing name fails the test and lists all records.
	 */
	private static Map<String, Object> sub(String roadname) {
		List<Map<String, Object>> subs = StubServer.records("subs");
		for (Map<String, Object> s : subs)
			if (roadname.equals(s.get("roadname")))
				return s;
		throw new AssertionError(roadname + " not in " + subs);
	}
}
