package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.belroria.lutu.R;
import com.belroria.lutu.imp.Item;
import com.belroria.lutu.service.LocationChangeService;
import com.belroria.lutu.view.ItemMovie;
import com.belroria.lutu.view.ItemSmallPM;

import org.junit.Test;

import java.util.LinkedList;
import java.util.concurrent.Callable;

/** Refresh, zoom in and out, locate, and a map tap that clears the selection; the reload rule. */
public class MapControlsTest extends MapTestCase {

	@Test
	public void controls() {
		final MainActivity main = startApp();
		cards(main);
		assertEquals(1, selected());
		click(main, R.id.imageButtonAdd);
		assertEquals(16, main.aMap.getCameraPosition().zoom, 0);
		click(main, R.id.imageButtonPlus);
		assertEquals(15, main.aMap.getCameraPosition().zoom, 0);

		// the own position is no card: the selection stays
		tap(main, main.markMyPos);
		assertEquals(1, selected());
		tapMap(main);
		advance(2000);
		assertEquals(0, selected());
		assertEquals(View.GONE, main.findViewById(R.id.gallery_flow).getVisibility());

		drag(main, new LatLng(LAT + 0.004, LNG + 0.004));
		assertEquals(LAT + 0.004, main.aMap.getCameraPosition().target.latitude, 0.0005);
		click(main, R.id.imageButtonCursor);
		assertEquals(LAT, main.aMap.getCameraPosition().target.latitude, 0.0001);
		assertEquals(LNG, main.aMap.getCameraPosition().target.longitude, 0.0001);

		final LinkedList<Item> before = LocationChangeService.LightList;
		click(main, R.id.rl_refresh);
		// the traffic is loaded again, and its bubbles are drawn
		waitFor("the reload", new Callable<Boolean>() {
			public Boolean call() {
				return LocationChangeService.LightList != before && bubbles() == LocationChangeService.LightList.size();
			}
		});
	}

	/** A move that leaves the loaded circle, with few markers on screen, reloads around the new centre; a short one does not. */
	@Test
	public void reloadRuleOnCameraMoves() {
		MainActivity main = startApp();
		cards(main);
		drag(main, new LatLng(LAT + 0.003, LNG + 0.003));
		assertEquals(0, removes());
		// 2.2 km east, beyond the 2 km loaded around 北京's centre
		drag(main, new LatLng(39.9076, 116.4225));
		assertTrue(removes() > 0);
		waitFor("the reload around 建国门", new Callable<Boolean>() {
			public Boolean call() {
				for (Item i : LocationChangeService.LightList)
					if ("建国门内大街".equals(((ItemSmallPM) i).rs))
						return true;
				return false;
			}
		});
	}

	private int removes() {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("dataChange".equals(i.getAction()) && "remove".equals(i.getStringExtra("status")))
				n++;
		return n;
	}

	private static int selected() {
		int n = 0;
		for (Item i : LocationChangeService.LightList)
			if (((ItemMovie) i).mark_sel)
				n++;
		return n;
	}
}
