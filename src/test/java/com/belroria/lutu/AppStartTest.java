/*
 * Tests the app on AppTestCase's simulated device. The first test checks the state after start:
 * the application singleton, the open database, the initialised image loader and the running
 * location service. It also checks that a push message becomes exactly one notification. The
 * second test checks that the data layer stores and reads back an entity, and that a login set on
 * the application's user is seen by a User created later.
 */
package com.belroria.lutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.belroria.lutu.constant.Local;
import com.belroria.lutu.dao.AbstractDao;
import com.belroria.lutu.entity.CityListEntity;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.entity.UserInfoEntity;
import com.belroria.lutu.service.LocationChangeService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotification;

/** The application of the manifest, its push handlers and its data layer. */
public class AppStartTest extends AppTestCase {

	@Test
	public void theApplicationStartsAndHandsPushesToItsHandlers() throws Exception {
		assertTrue(app instanceof LuTuApplication);
		// The manifest's application object must be the one the app reaches through
		// Deeper.getInstance().
		assertSame(app, Deeper.getInstance());
		assertTrue(Deeper.getInstance().database.isOpen());
		assertTrue(ImageLoader.getInstance().isInited());
		// Passes only if starting the application has already started the location service.
		assertTrue(Local.isServiceRunning(app, LocationChangeService.class.getName()));

		// The message goes straight to the push agent's handler, with no network; org.json accepts
		// the unquoted keys and single-quoted strings.
		PushAgent.getInstance(app).onMessageArrived(new UMessage(new JSONObject(
				"{title:'国贸周边路况', text:'国贸附近拥堵', extra:{co:'39.9087_116.4605', rn:'国贸'}}")));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification, and its title is the message's title.
		assertEquals(1, shadowOf(nm).size());
		ShadowNotification shown = shadowOf(shadowOf(nm).getAllNotifications().get(0));
		assertEquals("国贸周边路况", shown.getContentTitle());
	}

	@Test
	public void theDataLayerKeepsEntitiesAndTheLogin() throws Exception {
		CityListEntity city = new CityListEntity();
		city.city = "杭州市";
		city.code = "0571";
		city.gps = "30.2741,120.1551";
		city.radius = 40;
		// insert returns the new row's id, which getObject uses to read the row back.
		long id = AbstractDao.insert(city);
		CityListEntity read = AbstractDao.getObject(CityListEntity.class, id);
		assertEquals("0571", read.code);
		assertEquals(40, read.radius);

		// Before any login, a fresh User reports not logged in.
		assertFalse(new User(app).isLogin());
		Deeper.getInstance().mUser.setUserInfoEntity(new UserInfoEntity(new JSONObject(
				"{result:0, userid:'10001', mobile:'13800138000', nick:'路途'}")));
		// A new User sees the login that was set through the application's user, so the login
		// outlives the instance that set it.
		User next = new User(app);
		assertTrue(next.isLogin());
		assertEquals("10001", next.getUserid());
	}
}
