/*
 * Checks the city picker in two cases: with no location fix it opens by itself, and in a city the
 * server does not serve a prompt appears together with the picker. In each, a city's button is
 * found by its text and clicked, and the map must land near that city before its cards are loaded.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.amap.api.maps.model.LatLng;
import com.belroria.lutu.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The city picker, with the server's cities, on first use, from the city label and the "city not open" prompt. */
public class CityTest extends MapTestCase {

	@Test
	public void withoutAFixThePickedCityShows() {
		// After 5 s of clock with no fix the picker must be open, its first row saying location
		// failed.
		MainActivity main = startApp(0, 0);
		advance(5000);
		ActivityCity city = opened(main, ActivityCity.class);
		assertEquals("定位失败 | 北京市 | 上海市 | 广州市 | 深圳市 | 杭州市 | ", texts(city));
		button(city, "上海市").performClick();
		back(city);
		assertAtCity(new LatLng(31.2304, 121.4737), new LatLng(31.2300, 121.4760), main);
		cards(main);
		assertTrue(texts(main), texts(main).startsWith("上海市 | ") && texts(main).contains("人民大道"));

		click(main, R.id.ib_cursor_city);
		city = opened(main, ActivityCity.class);
		assertTrue(texts(city), texts(city).startsWith("当前城市 - 上海市 | 北京市 | "));
	}

	@Test
	public void inACityNotServedThePromptOpensThePicker() {
		// 成都, which the server does not serve
		final MainActivity main = startApp(30.6573, 104.0658);
		waitFor("the prompt", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		ActivityCity city = opened(main, ActivityCity.class);
		assertTrue(texts(city), texts(city).startsWith(app.getString(R.string.tip_opencity) + " | 北京市 | "));
		// The back key first goes through the picker's own onKeyDown, then back(city) leaves it.
		city.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back(city);

		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("当前城市尚未开通，请选择已开通的城市 | 关闭 | 选择城市 | ", texts(prompt.getWindow().getDecorView()));
		assertTrue(texts(main), texts(main).startsWith("成都市 | "));
		// Confirming closes the prompt and opens the picker again.
		prompt.findViewById(R.id.tv_confirm).performClick();
		idle();
		assertFalse(prompt.isShowing());
		city = opened(main, ActivityCity.class);
		button(city, "北京市").performClick();
		back(city);
		assertAtCity(new LatLng(LAT, LNG), new LatLng(39.9075, 116.4052), main);
		cards(main);
		assertTrue(texts(main), texts(main).startsWith("北京市 | ") && texts(main).contains("东长安街"));
	}

	/** The map shows the picked city's centre, or its traffic's first item once that has come. */
	private static void assertAtCity(LatLng centre, LatLng first, MainActivity main) {
		LatLng at = main.aMap.getCameraPosition().target;
		// Either point passes, since the check may run before or after the first traffic item
		// moves the camera.
		assertTrue(at.toString(), near(centre, at) || near(first, at));
	}

	private static boolean near(LatLng expected, LatLng actual) {
		// The tolerance is 0.001 degrees on each axis: 31.2304 against 31.2300 differs by 0.0004
		// and passes.
		return Math.abs(expected.latitude - actual.latitude) < 0.001 && Math.abs(expected.longitude - actual.longitude) < 0.001;
	}

	private static Button button(ActivityCity city, String name) {
		return find(city.getWindow().getDecorView(), name);
	}

	/**
	 * Depth-first over the view tree: returns the first button whose text equals the given one
	 * exactly, in child order, or null if none matches.
	 */
	private static Button find(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text))
			return (Button) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = find(((ViewGroup) v).getChildAt(i), text);
			if (b != null)
				return b;
		}
		return null;
	}
}
