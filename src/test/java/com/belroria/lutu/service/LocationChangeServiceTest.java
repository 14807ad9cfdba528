package com.belroria.lutu.service;

import static org.junit.Assert.assertEquals;

import com.belroria.lutu.R;
import com.belroria.lutu.dao.CityListDao;
import com.belroria.lutu.entity.CityListEntity;
import com.belroria.lutu.imp.Item;
import com.belroria.lutu.ui.MainActivity;
import com.belroria.lutu.ui.MapTestCase;
import com.belroria.lutu.view.ItemSmallPM;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

/** The service's loads: the server's cities into t_city; the light list's one item per grid cell. */
public class LocationChangeServiceTest extends MapTestCase {

	@Test
	public void theServersCitiesFillTheCityTable() {
		startApp();
		List<CityListEntity> cities = CityListDao.getCityList();
		StringBuilder sb = new StringBuilder();
		for (CityListEntity c : cities)
			sb.append(c.id).append(' ').append(c.code).append(' ').append(c.city).append(' ').append(c.gps).append(' ').append(c.radius).append('\n');
		assertEquals("1 010 北京市 39.908700,116.397500 50\n2 021 上海市 31.230400,121.473700 50\n3 020 广州市 23.129100,113.264400 40\n"
				+ "4 0755 深圳市 22.543100,114.057900 40\n5 0571 杭州市 30.274100,120.155100 40\n", sb.toString());
	}

	/**
	 * Around the centre, in each quadrant (NE, NW, SW, SE, nearest first), the light list keeps the
	 * fastest item of each 400 m cell: a report beside 东长安街 gives way to it; one alone stays.
	 */
	@Test
	public void theLightListKeepsTheFastestOfEachGridCell() throws IOException {
		MainActivity main = startApp();
		cards(main);
		report("39.9080,116.4060");
		report("39.9120,116.3940");
		final LinkedList<Item> before = LocationChangeService.LightList;
		// around the own position, not the selected card's
		click(main, R.id.imageButtonCursor);
		click(main, R.id.rl_refresh);
		waitFor("the reload", new Callable<Boolean>() {
			public Boolean call() {
				return LocationChangeService.LightList != before;
			}
		});
		assertEquals("[王府井大街:1, 西长安街:3, 西长安街:1, 东长安街:1, 东长安街:3, 前门大街:1]", items(LocationChangeService.PMList));
		assertEquals("[王府井大街:1, 西长安街:3, 西长安街:1, 东长安街:1, 前门大街:1]", items(LocationChangeService.LightList));
	}

	/** Another road user reports an event (type 1) at the place. */
	private static void report(String gps) throws IOException {
		InputStream in = new URL("http://if.server.example:9002/trreport?type=1&gps=" + gps).openStream();
		in.close();
	}

	private static String items(LinkedList<Item> list) {
		LinkedList<String> l = new LinkedList<String>();
		for (Item i : list)
			l.add(((ItemSmallPM) i).rs + ":" + ((ItemSmallPM) i).nRT);
		return l.toString();
	}
}
