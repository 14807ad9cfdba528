/*
 * Searches 北京 from the main screen, picks the second result and checks the results map. The cards
 * are in distance order with their numbers, the camera sits on the pick, and both markers show
 * once zoomed out. The test then opens the list and chooses the first row. On return, the card and
 * camera follow that row. Going there finishes the map and leaves the place as the only saved
 * navigation address.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Gallery;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.belroria.lutu.R;
import com.belroria.lutu.dao.NavAddressDao;
import com.belroria.lutu.entity.NavAddressEntity;

import org.junit.Test;

import java.util.List;

/** The results as numbered markers and cards by distance, the list screen's choice, navigating. */
public class SearchResultsMapTest extends NavTestCase {

	@Test
	public void resultsAreNumberedByDistanceAndTheListsChoiceIsNavigatedTo() {
		MainActivity main = startApp();
		click(main, R.id.ib_nav);
		NavigationSearchActivity search = opened(main, NavigationSearchActivity.class);
		// Index 1 picks the second result, which the card then shows as 2.北京西站.
		pick(type(search, "北京", 2), 1);
		NavListMarkActivity marks = opened(search, NavListMarkActivity.class);
		Gallery cards = (Gallery) marks.findViewById(R.id.gallery_flow);
		// in distance order, numbered, the tapped one chosen and centred; zoomed out, both markers show
		assertEquals(2, cards.getCount());
		assertEquals("2.北京西站 | 丰台区莲花池东路118号 | 6.7千米 | 到这去 | ", texts(cards.getSelectedView()));
		AMap map = ((MapView) marks.findViewById(R.id.mapview)).getMap();
		assertEquals(39.8949, map.getCameraPosition().target.latitude, 1e-4);
		// Zooming out and advancing 1000 ms brings both markers on screen, the nearer one, 北京站,
		// first.
		click(marks, R.id.ib_minus);
		advance(1000);
		List<Marker> shown = map.getMapScreenMarkers();
		assertEquals(2, shown.size());
		assertEquals(39.90278, shown.get(0).getPosition().latitude, 1e-5);
		assertEquals(39.8949, shown.get(1).getPosition().latitude, 1e-5);

		click(marks, R.id.ll_list);
		NavListInfoActivity info = opened(marks, NavListInfoActivity.class);
		ListView list = (ListView) info.findViewById(R.id.lv_info);
		assertEquals("1. | 北京站 | 距离2.6千米 | 东城区毛家湾胡同甲13号 | 到这去 | "
				+ "2. | 北京西站 | 距离6.7千米 | 丰台区莲花池东路118号 | 到这去 | ", texts(list));
		// Tapping the first row's details and going back moves the map's card and camera to 北京站.
		list.getChildAt(0).findViewById(R.id.ll_look_details).performClick();
		back(info);
		assertEquals("1.北京站 | 东城区毛家湾胡同甲13号 | 2.6千米 | 到这去 | ", texts(cards.getSelectedView()));
		assertEquals(39.90278, map.getCameraPosition().target.latitude, 1e-5);

		cards.getSelectedView().findViewById(R.id.rl_navi).performClick();
		assertTrue(marks.isFinishing());
		NavMapActivity routes = opened(marks, NavMapActivity.class);
		assertEquals("北京站", ((NavAddressEntity) routes.getIntent().getSerializableExtra("bean")).address);
		// The navigation history then holds only the chosen place.
		assertEquals("[北京站]", NavAddressDao.getNavAddressEntityListSortDesc().toString());
	}
}
