/*
 * Walks the destination search: an empty search gives a toast, typed text brings suggestions, and
 * both the search button and a tapped suggestion start NavListMarkActivity with the suggestions as
 * listInfo. A text with no match gives a failure toast. A suggestion's own navigate button opens
 * the route plans and puts only that place in the history.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;

import com.belroria.lutu.R;
import com.belroria.lutu.dao.NavAddressDao;
import com.belroria.lutu.entity.PoiDetailBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The destination search: typed suggestions, the search button, a search with no match, a suggestion navigated to enters the history. */
public class NavigationSearchTest extends NavTestCase {

	@Test
	public void suggestionsAndTheSearchButtonOpenTheResults() {
		MainActivity main = startApp();
		click(main, R.id.ib_nav);
		NavigationSearchActivity search = opened(main, NavigationSearchActivity.class);
		click(search, R.id.iv_navsearch);
		assertEquals("请输入目的地...", ShadowToast.getTextOfLatestToast());

		AutoCompleteTextView box = type(search, "北京", 2);
		assertEquals("北京站 | 东城区毛家湾胡同甲13号 | ", texts(suggestion(box, 0)));
		assertEquals("北京西站 | 丰台区莲花池东路118号 | ", texts(suggestion(box, 1)));
		click(search, R.id.iv_navsearch);
		Intent results = shadowOf(search).getNextStartedActivity();
		assertEquals(NavListMarkActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("[北京站, 北京西站]", results.getParcelableArrayListExtra("listInfo").toString());
		// The search button passes no selectedPosition; a picked suggestion passes its index, 1
		// below.
		assertFalse(results.hasExtra("selectedPosition"));

		pick(box, 1);
		results = shadowOf(search).getNextStartedActivity();
		ArrayList<PoiDetailBean> list = results.getParcelableArrayListExtra("listInfo");
		assertEquals("[北京站, 北京西站]", list.toString());
		assertEquals(1, results.getIntExtra("selectedPosition", -1));
		// The results carry a distance for each place, checked here to within 0.05 of 2.6.
		assertEquals(2.6, list.get(0).distance, 0.05);

		type(search, "火星", 0);
		click(search, R.id.iv_navsearch);
		assertEquals("网络不畅，或输入地点不存在，请重试！", ShadowToast.getTextOfLatestToast());

		// a suggestion's own navigate button opens the route plans and keeps the place in the history
		suggestion(type(search, "北京", 2), 1).findViewById(R.id.iv_nav).performClick();
		idle();
		opened(search, NavMapActivity.class);
		// Only 北京西站 is in the history: the search button and the picked suggestion added no place,
		// only the navigate button did.
		assertEquals("[北京西站]", NavAddressDao.getNavAddressEntityListSortDesc().toString());
	}
}
