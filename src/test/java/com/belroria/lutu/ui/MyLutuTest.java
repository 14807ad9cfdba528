/*
 * Tests the "my" hub screen. When logged out, each row opens its screen, with account rows leading
 * to the login screen until the user logs in. The video-on-Wi-Fi checkbox is stored in the
 * belroria preferences as video_wifi and read back when the hub reopens. Clearing the cache must
 * empty the map folder on external storage and the image loader's memory and disk caches. Logout
 * must clear the user and bring back the logged-out rows.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The "my" screen's rows, the video-on-Wi-Fi switch, clearing the cache, logout. */
public class MyLutuTest extends AccountTestCase {

	@Test
	public void theRowsOpenTheirScreens() {
		ActivityMyLutu hub = hub(startApp());
		assertTrue(texts(hub), texts(hub).contains("登录/注册 | 我的分享 | 选择城市 | 北京市 | "));
		// Runs in parallel with the screens array: row i must open screen i.
		int[] rows = { R.id.ll_person, R.id.rl_my_share, R.id.rl_select_city, R.id.rl_offline_map, R.id.RelativeLayoutFeedback,
				R.id.RelativeLayoutAbout };
		// While logged out, the person row and the share row both lead to the login screen.
		Class<?>[] screens = { ActivityLogin.class, ActivityLogin.class, ActivityCity.class, DownLoadMapActivity.class,
				ActivitySuggest.class, ActivityAbout.class };
		for (int i = 0; i < rows.length; i++) {
			click(hub, rows[i]);
			assertEquals(screens[i].getName(), next(hub));
		}
		click(hub, R.id.ll_person);
		logIn(hub);
		// After login, the same two rows open the person screen and the share list.
		click(hub, R.id.ll_person);
		assertEquals(ActivityPerson.class.getName(), next(hub));
		click(hub, R.id.rl_my_share);
		assertEquals(ActivityInfo.class.getName(), next(hub));
	}

	@Test
	public void theVideoSwitchIsKeptAndTheCacheEmpties() throws Exception {
		MainActivity main = startApp();
		ActivityMyLutu hub = hub(main);
		// The switch starts checked.
		assertTrue(((CheckBox) hub.findViewById(R.id.checkBoxVideoWifi)).isChecked());
		click(hub, R.id.RelativeLayouVideoWifi);
		// getBoolean defaults to true, so a false here proves the switch wrote its value.
		assertFalse(app.getSharedPreferences("belroria", Context.MODE_PRIVATE).getBoolean("video_wifi", true));
		back(hub);
		hub = hub(main);
		assertFalse(((CheckBox) hub.findViewById(R.id.checkBoxVideoWifi)).isChecked());

		File dir = new File(Environment.getExternalStorageDirectory(), "Belroria/Lutu/map");
		dir.mkdirs();
		// An empty file stands in for stored map data to be cleared.
		new FileOutputStream(new File(dir, "010.dat")).close();
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		ImageLoader loader = ImageLoader.getInstance();
		// The memory key carries the size suffix _2x2; the disk cache uses the plain URL.
		loader.getMemoryCache().put("http://if.server.example:9002/img/p1_0.png_2x2", bitmap);
		loader.getDiskCache().save("http://if.server.example:9002/img/p1_0.png", bitmap);
		click(hub, R.id.LinearLayoutClearCache);
		assertEquals("缓存已清除", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The parent Belroria/Lutu folder must be empty, so the map folder itself is removed as
		// well.
		assertEquals(0, dir.getParentFile().list().length);
		assertTrue(loader.getMemoryCache().keys().isEmpty());
		// The disk cache still returns a File for the URL, but it no longer exists.
		assertFalse(loader.getDiskCache().get("http://if.server.example:9002/img/p1_0.png").exists());
	}

	@Test
	public void logoutReturnsToLoggedOut() {
		ActivityMyLutu hub = loggedInHub();
		assertTrue(texts(hub), texts(hub).contains("路图小明 | 我的分享"));
		logOut(hub);
		assertFalse(Deeper.getInstance().mUser.isLogin());
		assertTrue(texts(hub), texts(hub).contains("登录/注册 | 我的分享"));
		assertEquals(View.GONE, hub.findViewById(R.id.buttonLogout).getVisibility());
		// Logout clears the user's info as well as the login flag.
		assertNull(Deeper.getInstance().mUser.getUserInfoEntity());
		click(hub, R.id.rl_my_share);
		// Once logged out, the share row leads to the login screen again.
		assertEquals(ActivityLogin.class.getName(), next(hub));
	}
}
