/*
 * Checks navigation rules apart from guidance. The history test writes places and a road through
 * NavAddressDao, advancing the clock between writes, then reads the sorted lists and clears the
 * places from the search screen's footer row. The route-card test feeds the planner three
 * calculations before the first fix and reads the summary on each card. The resume test seeds the
 * share_date preferences and checks the dialog that offers an unfinished navigation, shown again
 * on each opening until declined.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.belroria.lutu.R;
import com.belroria.lutu.dao.NavAddressDao;
import com.belroria.lutu.entity.NavAddressEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The navigation rules: the destination history, the route-card summary, the resume state. */
public class NavigationRulesTest extends NavTestCase {

	@Test
	public void theHistoryListsPlacesNewestFirstAndClearsThemApartFromRoads() {
		MainActivity main = startApp();
		NavAddressEntity station = place("北京站", 39.90278, 116.42714);
		NavAddressDao.addNavAddress(station);
		// Each advance makes the next write later, so each later write sorts as newer in the
		// descending lists.
		advance(10);
		NavAddressDao.addNavAddress(place("国贸大厦", 39.9095, 116.4602));
		advance(10);
		// A road pairs a start and an end place and is stored by addNavEntity apart from the
		// places; its eAddress is the end, 天安门.
		NavAddressDao.addNavEntity(new NavAddressEntity(station, place("天安门", 39.908722, 116.397499)));
		advance(10);
		assertTrue(NavAddressDao.isExistNavAddress("北京站"));
		assertTrue(NavAddressDao.isExistNavRoad("北京站", "天安门"));
		assertEquals("[国贸大厦, 北京站]", NavAddressDao.getNavAddressEntityListSortDesc().toString());
		// 北京站 was added before 国贸大厦, yet after this update it comes first: the order follows the
		// latest update, not the first insert.
		NavAddressDao.updateNavAddressEntity(NavAddressDao.getNavAddressEntity("北京站"));
		assertEquals("[北京站, 国贸大厦]", NavAddressDao.getNavAddressEntityListSortDesc().toString());
		assertEquals("天安门", NavAddressDao.getNavRoadEntityListSortDesc().get(0).eAddress);

		click(main, R.id.ib_nav);
		NavigationSearchActivity search = opened(main, NavigationSearchActivity.class);
		ListView history = (ListView) search.findViewById(R.id.lv_history);
		// Two place rows and then the clear row, which is therefore the child at index 2.
		assertEquals("北京站 | 国贸大厦 | 清空历史记录 | ", texts(history));
		history.getChildAt(2).findViewById(R.id.rl_clear_listview).performClick();
		idle();
		assertEquals("", texts(history));
		assertEquals(0, NavAddressDao.getNavAddressEntityListSortDesc().size());
		// Clearing the history removes the places only; the one road is kept.
		assertEquals(1, NavAddressDao.getNavRoadEntityListSortDesc().size());
	}

	@Test
	public void aRouteCardSumsUpMinutesKilometresCongestionAndAtMostThreeRoads() {
		MainActivity main = startApp();
		click(main, R.id.ib_nav);
		NavigationSearchActivity search = opened(main, NavigationSearchActivity.class);
		suggestion(type(search, "中关村", 1), 0).findViewById(R.id.iv_nav).performClick();
		idle();
		final NavMapActivity map = opened(search, NavMapActivity.class);
		// before the first fix, the planner's answers are routes through several streets
		AMapNavi planner = AMapNavi.getInstance(app);
		List<NaviLatLng> from = Arrays.asList(new NaviLatLng(LAT, LNG));
		List<NaviLatLng> to = Arrays.asList(new NaviLatLng(39.9834, 116.3168));
		NaviLatLng station = new NaviLatLng(39.90278, 116.42714), square = new NaviLatLng(39.908722, 116.397499);
		// The three calculations differ in via points and in the last argument; their answers are
		// the routes behind the three cards read below.
		planner.calculateDriveRoute(from, to, Arrays.asList(station, square, station, new NaviLatLng(39.9095, 116.4602)), 0);
		idle();
		planner.calculateDriveRoute(from, to, Arrays.asList(station), 2);
		idle();
		planner.calculateDriveRoute(from, to, null, 1);
		waitFor("route cards", new Callable<Boolean>() {
			public Boolean call() {
				return map.findViewById(R.id.gallery_flow).getVisibility() == View.VISIBLE;
			}
		});
		// minutes round up (2294 s: 39), kilometres are cut to one decimal (25486 m: 25.4), the first
		// three distinct roads are named
		Gallery cards = (Gallery) map.findViewById(R.id.gallery_flow);
		// Each card's texts run: strategy label, minutes, kilometres, congestion, roads, then the
		// details and start buttons.
		assertEquals("最快速度 | 39 | 分钟 | 25.4 | 公里 | 畅通 | 毛家湾胡同,东长安街,建国门外大街 | 查看详情 | 开始导航 | ",
				texts(cards.getSelectedView()));
		// Without idle after setSelection, getSelectedView may still give the previous card.
		cards.setSelection(1);
		idle();
		assertEquals("最短距离 | 24 | 分钟 | 15.6 | 公里 | 畅通 | 毛家湾胡同,中关村大街 | 查看详情 | 开始导航 | ",
				texts(cards.getSelectedView()));
		cards.setSelection(2);
		idle();
		assertEquals("最低收费 | 17 | 分钟 | 10.7 | 公里 | 畅通 | 中关村大街 | 查看详情 | 开始导航 | ",
				texts(cards.getSelectedView()));
	}

	@Test
	public void anUnfinishedNavigationIsOfferedUntilDeclined() {
		MainActivity main = startApp();
		click(main, R.id.ib_nav);
		// With no saved state, opening the search and going back shows no dialog at all.
		back(opened(main, NavigationSearchActivity.class));
		assertEquals(null, ShadowDialog.getLatestDialog());

		SharedPreferences state = app.getSharedPreferences("share_date", 0);
		// nav_isover false with a last position and nav type is the state that makes the next
		// opening of the search offer to resume.
		state.edit().putBoolean("nav_isover", false).putString("last_latitude", "39.90278")
				.putString("last_longitude", "116.42714").putInt("last_nav_type", 2).commit();
		click(main, R.id.ib_nav);
		NavigationSearchActivity search = opened(main, NavigationSearchActivity.class);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		// The negative button both dismisses the offer and sets nav_isover to true, as asserted
		// next.
		offer.findViewById(R.id.btn_neg).performClick();
		idle();
		assertFalse(offer.isShowing());
		assertTrue(state.getBoolean("nav_isover", false));
		back(search);

		click(main, R.id.ib_nav);
		opened(main, NavigationSearchActivity.class);
		// The latest dialog is still the declined one, so this opening made no new offer.
		assertEquals(offer, ShadowDialog.getLatestDialog());
	}

	/**
	 * Builds a place with the same city fields each time; coordinates are set after construction.
	 */
	private static NavAddressEntity place(String name, double lat, double lng) {
		NavAddressEntity e = new NavAddressEntity(name, "北京市", "010");
		e.latitude = lat;
		e.longitude = lng;
		return e;
	}
}
