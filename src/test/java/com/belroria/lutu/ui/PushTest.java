/*
 * Feeds push messages built by message straight into the push agent and checks where each one
 * leads. An arriving message opens a confirm dialog whose confirm button starts the road screen. A
 * tapped notification while the app runs starts the place screen with its gps and address. Without
 * a prior startApp, a tapped notification launches MainActivity instead. The test lets that screen
 * load the city list and get a location fix before it expects the road screen.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belroria.lutu.AppTestCase;
import com.belroria.lutu.R;
import com.belroria.lutu.dao.CityListDao;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Push alerts while the app runs, a tapped alert, and an alert that starts the app. */
public class PushTest extends AppTestCase {
	/**
	 * Two points, each written as latitude and longitude joined by an underscore. The road screen
	 * receives them with commas, hence replace('_', ',') in the checks.
	 */
	private static final String ROAD = "[\"39.9080_116.4350\",\"39.9080_116.4180\"]";

	@Test
	public void anArrivingAlertOpensTheRoad() throws JSONException {
		startApp();
		PushAgent.getInstance(app).onMessageArrived(message("上班", "建国门内大街拥堵", "list", ROAD));
		ActivityDialogSubscribe dialog = opened(null, ActivityDialogSubscribe.class);
		assertEquals("路线上班 | 建国门内大街拥堵 | 忽略 | 查看 | ", texts(dialog));
		click(dialog, R.id.tv_confirm);
		Intent road = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivitySubscribeRoad.class.getName(), road.getComponent().getClassName());
		assertEquals(ROAD.replace('_', ','), road.getStringExtra("gps"));
	}

	@Test
	public void aTappedAlertOpensThePlace() throws JSONException {
		startApp();
		PushAgent.getInstance(app).onNotificationClicked(message("天安门", "周边畅通", "co", "39.9087_116.3975"));
		Intent place = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivitySubscribeAddress.class.getName(), place.getComponent().getClassName());
		assertEquals("39.9087,116.3975", place.getStringExtra("gps"));
		assertEquals("天安门", place.getStringExtra("address"));
	}

	@Test
	public void aTappedAlertStartsTheAppOnTheRoad() throws JSONException {
		// There is no startApp here, so the tapped alert itself has to launch MainActivity.
		PushAgent.getInstance(app).onNotificationClicked(message("上班", "建国门内大街拥堵", "list", ROAD));
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// MainActivity is built from the launch intent only after the city list is filled.
		waitFor("the city list", new Callable<Boolean>() {
			public Boolean call() {
				return !CityListDao.getCityList().isEmpty();
			}
		});
		Robolectric.buildActivity(MainActivity.class, launch).setup();
		// The road screen is looked for only after this location fix.
		fix(LAT, LNG, 0, 0);
		Intent road = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivitySubscribeRoad.class.getName(), road.getComponent().getClassName());
		assertEquals(ROAD.replace('_', ','), road.getStringExtra("gps"));
	}

	/**
	 * Builds a message from a title, a text and a one-key extra. A place message (key co) also
	 * gets rn set to the title, which the place screen receives as address.
	 */
	private static UMessage message(String title, String text, String key, String value) throws JSONException {
		JSONObject extra = new JSONObject().put(key, value);
		if (key.equals("co"))
			extra.put("rn", title);
		return new UMessage(new JSONObject().put("title", title).put("text", text).put("extra", extra));
	}
}
