/*
 * Starts the app with a location fix, without one, and without a network. With a fix, the launch
 * image is gone, the located city and its code are set, and the camera sits near LAT. With
 * startApp(0, 0), the launch image stays until 5 s are advanced; then a toast reports no fix and
 * the image is hidden.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.belroria.lutu.AppTestCase;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.dao.CityListDao;
import com.belroria.lutu.entity.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Splash, locate (or fall back after 5 s), the city, and the main map with its buttons. */
public class StartTest extends AppTestCase {

	@Test
	public void aFixShowsTheMapInTheLocatedCity() {
		MainActivity main = startApp();
		assertEquals(View.GONE, main.findViewById(R.id.imageViewLaunch).getVisibility());
		assertTrue(texts(main), texts(main).contains("搜索 | 导航"));
		User user = Deeper.getInstance().mUser;
		assertEquals("北京市", user.getLocatedCity());
		assertEquals("010", CityListDao.getCityCode(user.getLocatedCity()));
		// The tolerance is 0.01 degrees, so the camera target only has to be near the fix.
		assertEquals(LAT, main.aMap.getCameraPosition().target.latitude, 0.01);
	}

	@Test
	public void withoutAFixTheMapShowsAfterFiveSeconds() {
		MainActivity main = startApp(0, 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.imageViewLaunch).getVisibility());
		advance(5000);
		assertEquals("5秒内仍还没有定位成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.imageViewLaunch).getVisibility());
	}

	@Test
	public void withoutNetworkItSaysSo() {
		// The active network is cleared before the start, so the no-network tip toast must show.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		startApp(LAT, LNG);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.tip_no_net)));
	}
}
