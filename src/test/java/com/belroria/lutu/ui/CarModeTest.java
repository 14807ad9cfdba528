package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.Marker;
import com.belroria.lutu.R;
import com.belroria.lutu.service.LocationChangeService;
import com.belroria.lutu.view.ItemSmallCM;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Car mode shows the trips as cards and car markers; a trip's path, bubble and playback. */
public class CarModeTest extends MapTestCase {

	@Test
	public void aTripShowsItsPathBubbleAndPlayback() {
		final MainActivity main = startApp();
		cards(main);
		click(main, R.id.ib_car);
		cards(main);
		waitForText(main, "回放");
		String shown = texts(main);
		// 东直门 -> 王府井 ended two minutes ago, 1.5 km away
		assertTrue(shown, shown.matches(".*\\| [23]分钟前 距离1.5公里 \\|.*当前车速.*"));
		int cars = 0;
		for (Marker m : main.aMap.getMapScreenMarkers())
			if (m.getObject() instanceof ItemSmallCM)
				cars++;
		assertEquals(LocationChangeService.CarList.size(), cars);
		// the selected trip, 国贸 -> 天安门东: its path by speed and its bubble
		assertEquals("obd1001", main.itemSmallCM.oid);
		assertFalse(main.lstPolyline.isEmpty());
		assertTrue(shown, shown.contains("4.9 | 公里 | 11 | 分钟 | 27 | km/h | 回放"));

		click(main, R.id.layout_back);
		waitForText(main, "快放");
		shown = texts(main);
		assertTrue(shown, shown.contains("拥堵 | 1.1 | 公里 | 3 | 分钟 | 缓行 | 3.2 | 公里 | 7 | 分钟 | 畅通 | 0.6 | 公里 | 1 | 分钟"));
		final String start = clock(main);
		waitFor("the playback clock", new Callable<Boolean>() {
			public Boolean call() {
				return !clock(main).equals(start);
			}
		});
		// at the end of the trip the map and the bubble come back
		waitFor("the end of the playback", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.tv_time2) == null || !main.findViewById(R.id.tv_time2).isShown();
			}
		});
		assertTrue(texts(main), texts(main).contains("27 | km/h | 回放"));
	}

	private static String clock(MainActivity main) {
		return ((android.widget.TextView) main.findViewById(R.id.tv_time2)).getText().toString();
	}
}
