/*
 * Sets home and company from the navigation search screen, each through the address editor. Home
 * is taken with the editor's search button and company by picking the first suggestion. The test
 * then checks the rows' texts and the user's stored names and coordinates. Choosing the company
 * row shows a route-planning dialog, and the nav map opens with the company as its end. Reopening
 * the search screen checks that the history lists the company and that its entry navigates again.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.entity.NavAddressEntity;
import com.belroria.lutu.entity.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Home and company are set, shown on their rows and navigated to; the history keeps them. */
public class HomeAndCompanyTest extends NavTestCase {

	@Test
	public void homeAndCompanyAreSetShownAndNavigatedTo() {
		MainActivity main = startApp();
		click(main, R.id.ib_nav);
		NavigationSearchActivity search = opened(main, NavigationSearchActivity.class);
		click(search, R.id.iv_edithome);
		EditNavAddressActivity edit = opened(search, EditNavAddressActivity.class);
		type(edit, "天安门", 1);
		// Home is set by the search button, with no pick from the result list.
		click(edit, R.id.iv_navsearch);
		back(edit);
		click(search, R.id.iv_editcompany);
		edit = opened(search, EditNavAddressActivity.class);
		pick(type(edit, "国贸", 1), 0);
		back(edit);
		assertTrue(texts(search), texts(search).contains("回家 | 天安门 | 去公司 | 国贸大厦 | "));
		User user = Deeper.getInstance().mUser;
		assertEquals("天安门", user.getHomeAddress());
		// Coordinates are kept as "latitude,longitude" text.
		assertEquals("39.908722,116.397499", user.getHomeLatlng());
		assertEquals("39.9095,116.4602", user.getCompanyLatlng());

		click(search, R.id.rl_company);
		assertEquals("正在规划路线，请稍等... | ", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		// The nav map is only expected once the clock has moved 200 ms past the planning dialog.
		advance(200);
		NavMapActivity map = opened(search, NavMapActivity.class);
		NavAddressEntity end = (NavAddressEntity) map.getIntent().getSerializableExtra("bean");
		assertEquals("国贸大厦", end.address);
		assertEquals(39.9095, end.latitude, 1e-6);
		back(map);

		click(main, R.id.ib_nav);
		search = opened(main, NavigationSearchActivity.class);
		ListView history = (ListView) search.findViewById(R.id.lv_history);
		assertEquals("国贸大厦 | 清空历史记录 | ", texts(history));
		// Clicks the first history row, at position 0 with id 0.
		history.performItemClick(history.getChildAt(0), 0, 0);
		map = opened(search, NavMapActivity.class);
		// The end name is read from a static field of NavMapActivity.
		assertEquals("国贸大厦", NavMapActivity.endAddressName);
	}
}
