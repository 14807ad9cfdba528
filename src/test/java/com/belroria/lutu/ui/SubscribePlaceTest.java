/*
 * Covers the add-subscription screen. A place is chosen by search, on the map of another city,
 * from the history, the current position or the home address; a stored place is also edited. Each
 * save is checked as the first StubServer subs record: roadname, gps, city_code, week and time.
 * Week holds day numbers from 1, Monday, to 7, Sunday. The time dialog is driven by drag, which
 * moves a number wheel by whole rows with touch events.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;

import org.altalin.widget.NumberScrollLayout;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

/**
 * Add a place (typed, from the history, here, home, or on the map of another city) with its days and
 * time, and edit one; the day and time texts.
 */
public class SubscribePlaceTest extends SubscribeTestCase {

	@Test
	public void addsAPlaceFoundBySearch() {
		ActivitySubscribe subscribe = openSubscriptions(null);
		click(subscribe, R.id.iv_add);
		ActivitySubscribeAdd add = opened(subscribe, ActivitySubscribeAdd.class);
		// A new subscription starts on the working days.
		assertEquals("工作日", text(add, R.id.tv_setDay));
		click(add, R.id.tv_saved);
		// Saving without a place is refused with a toast.
		assertEquals("请选择订阅地点", ShadowToast.getTextOfLatestToast());

		pickBySearch(add, R.id.et_search, "天安门");
		assertEquals("天安门", text(add, R.id.et_search));
		// Calling days with no numbers clears the choice, which then shows 无 and blocks saving.
		days(add, R.id.layout_day);
		assertEquals("无", text(add, R.id.tv_setDay));
		click(add, R.id.tv_saved);
		assertEquals("请选择重复日期", ShadowToast.getTextOfLatestToast());

		days(add, R.id.layout_day, 6, 7);
		assertEquals("周六,周日", text(add, R.id.tv_setDay));
		// the hour wheel moves on by one
		int hour = Integer.parseInt(text(add, R.id.tv_setTime).substring(0, 2));
		click(add, R.id.layout_time);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// One row up advances the hour by one. The minutes part of the expected time is kept from
		// the screen.
		drag(dialog.findViewById(NumberScrollLayout.ID_NUMSCROLL), 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		String time = String.format("%02d", (hour + 1) % 24) + text(add, R.id.tv_setTime).substring(2);
		assertEquals(time, text(add, R.id.tv_setTime));

		click(add, R.id.tv_saved);
		waitForToast("保存成功");
		back(add);
		// The list row shows the time, then the days separated by spaces.
		waitForShown(subscribe, "天安门 | " + time + "   周六 周日");
		Map<String, Object> s = StubServer.records("subs").get(0);
		// 010 is the code of the located city, 北京市.
		assertEquals("天安门 39.908722,116.397499 010 6,7 " + time,
				s.get("roadname") + " " + s.get("gps") + " " + s.get("city_code") + " " + s.get("week") + " " + s.get("time"));
	}

	@Test
	public void picksAPlaceOnTheMapOfAnotherCity() {
		ActivitySubscribe subscribe = openSubscriptions(null);
		click(subscribe, R.id.iv_add);
		ActivitySubscribeAdd add = opened(subscribe, ActivitySubscribeAdd.class);
		click(add, R.id.et_search);
		ActivitySubscribeAddLoc loc = opened(add, ActivitySubscribeAddLoc.class);
		click(loc, R.id.tv_maploc);
		final ActivitySubscribeMap map = opened(loc, ActivitySubscribeMap.class);
		// The map is ready once the address under its centre, 东长安街, shows.
		waitForText(map, "东长安街");
		assertEquals("北京市", text(map, R.id.tv_address));
		click(map, R.id.tv_address);
		ActivityCity city = opened(map, ActivityCity.class);
		// Switching to 上海市 recentres the map, so the picked place, its gps and the city_code 021
		// all come from there.
		clickText(city, "上海市");
		back(city);
		waitForText(map, "人民大道");
		assertEquals("上海市", text(map, R.id.tv_address));
		click(map, R.id.tv_confirm);
		back(map);
		back(loc);
		assertEquals("人民大道", text(add, R.id.et_search));
		click(add, R.id.tv_saved);
		waitForToast("保存成功");
		Map<String, Object> s = StubServer.records("subs").get(0);
		assertEquals("人民大道 31.2304,121.4737 021", s.get("roadname") + " " + s.get("gps") + " " + s.get("city_code"));
	}

	@Test
	public void picksAPlaceFromTheHistoryHereOrHome() {
		ActivitySubscribe subscribe = openSubscriptions(null);
		click(subscribe, R.id.iv_add);
		ActivitySubscribeAdd add = opened(subscribe, ActivitySubscribeAdd.class);
		pickBySearch(add, R.id.et_search, "北京站");

		click(add, R.id.et_search);
		ActivitySubscribeAddLoc loc = opened(add, ActivitySubscribeAddLoc.class);
		// The history lists the current position, then the place saved by the search, then the
		// clear row.
		assertEquals("我的位置 | 北京站 | 清空历史记录 | ", texts(loc.findViewById(R.id.lv_history)));
		clickRow(loc, R.id.lv_history, "我的位置");
		back(loc);
		// 我的位置 fills in the user's located address.
		assertEquals(Deeper.getInstance().mUser.getLocatedAddress(), text(add, R.id.et_search));

		click(add, R.id.et_search);
		loc = opened(add, ActivitySubscribeAddLoc.class);
		click(loc, R.id.iv_edithome);
		EditNavAddressActivity home = opened(loc, EditNavAddressActivity.class);
		((EditText) home.findViewById(R.id.autotv_bourn)).setText("天安门");
		advance(200);
		click(home, R.id.iv_navsearch);
		back(home);
		assertEquals("天安门", text(loc, R.id.tv_home_result));
		click(loc, R.id.rl_home);
		// Tapping home finishes the location screen on its own, and the wait polls until that
		// happens.
		waitFor("the home's place", finished(loc));
		back(loc);
		assertEquals("天安门", text(add, R.id.et_search));

		click(add, R.id.et_search);
		loc = opened(add, ActivitySubscribeAddLoc.class);
		clickRow(loc, R.id.lv_history, "北京站");
		back(loc);
		click(add, R.id.tv_saved);
		waitForToast("保存成功");
		// The last pick before saving wins: 北京站 from the history, with gps written without the
		// trailing zero.
		assertEquals("北京站 39.90278,116.42714", StubServer.records("subs").get(0).get("roadname") + " "
				+ StubServer.records("subs").get(0).get("gps"));
	}

	@Test
	public void editsAPlace() throws Exception {
		subscribe(1, "北京站", "39.902780,116.427140", "1,2,3,4,5", "08:00");
		ActivitySubscribe subscribe = openSubscriptions("北京站");
		// The row's edit area opens the same add screen, titled 编辑订阅 and filled with the stored
		// values.
		row(subscribe, "北京站").findViewById(R.id.layout_write).performClick();
		ActivitySubscribeAdd add = opened(subscribe, ActivitySubscribeAdd.class);
		assertEquals("编辑订阅", text(add, R.id.tv_title));
		assertEquals("北京站 | 08:00 | 工作日", text(add, R.id.et_search) + " | " + text(add, R.id.tv_setTime) + " | " + text(add, R.id.tv_setDay));
		days(add, R.id.layout_day, 1, 3);
		click(add, R.id.tv_saved);
		waitForToast("保存成功");
		back(add);
		waitForShown(subscribe, "北京站 | 08:00   周一 周三");
		// Only the week changes, and days 1 and 3 are stored as 1,3.
		assertEquals("1,3", StubServer.records("subs").get(0).get("week"));
	}

	@Test
	public void theDaysAndTimeTexts() {
		ActivitySubscribe subscribe = openSubscriptions(null);
		click(subscribe, R.id.iv_add);
		ActivitySubscribeAdd add = opened(subscribe, ActivitySubscribeAdd.class);
		// All seven days read 每天, a single day reads its own name, and days 1 to 5 read 工作日.
		days(add, R.id.layout_day, 1, 2, 3, 4, 5, 6, 7);
		assertEquals("每天", text(add, R.id.tv_setDay));
		days(add, R.id.layout_day, 3);
		assertEquals("周三", text(add, R.id.tv_setDay));
		days(add, R.id.layout_day, 1, 2, 3, 4, 5);
		assertEquals("工作日", text(add, R.id.tv_setDay));

		String[] time = text(add, R.id.tv_setTime).split(":");
		click(add, R.id.layout_time);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Dragging (33 - h) % 24 rows brings any start hour h to 9. For h = 14 that is 19 rows,
		// since 14 + 19 = 33, which is 9 on a 24-hour wheel. The minute wheel, ID_NUMSCROLL + 1,
		// gets (65 - m) % 60 rows to reach 5. For m = 30 that is 35 rows.
		drag(dialog.findViewById(NumberScrollLayout.ID_NUMSCROLL), (33 - Integer.parseInt(time[0])) % 24);
		drag(dialog.findViewById(NumberScrollLayout.ID_NUMSCROLL + 1), (65 - Integer.parseInt(time[1])) % 60);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("09:05", text(add, R.id.tv_setTime));
	}


	/** A finger moves the wheel up by the rows. */
	private static void drag(View wheel, int rows) {
		// One row is taken as 40 dp in pixels. At density 1.5, that is 60 px.
		float row = 40 * wheel.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// Down at y 0, then move and up at minus rows times the row height, so the finger goes up
		// by whole rows. The three events share one down time and are 50 ms apart.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, -rows * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, -rows * row, 0));
	}
}
