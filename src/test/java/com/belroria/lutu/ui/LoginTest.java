/*
 * Checks password login and the head picture on the login screen. The first test backs out of a
 * login begun from the subscribe button and expects no next screen. It then logs in from the
 * upload button, first with a wrong password, and expects the upload camera to follow with the
 * seeded user 10001. The second test uploads a head image for that user, then logs in and out.
 * Typing into the mobile field must keep the guest picture for an unknown or incomplete number and
 * change it once the known mobile is typed.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;

import org.altalin.utils.ServerHelper;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Login, back to the caller's step; the stored head of a known mobile. */
public class LoginTest extends AccountTestCase {

	@Test
	public void aLoginFromTheUploadGoesOnToTheUpload() {
		MainActivity main = startApp();
		click(main, R.id.imageButtonSubscribe);
		ActivityLogin login = opened(main, ActivityLogin.class);
		click(login, R.id.buttonBack);
		back(login);
		// Cancelling leaves no screen to start next.
		assertNull(next(main));

		click(main, R.id.imageButtonUpload);
		login = opened(main, ActivityLogin.class);
		type(login, R.id.editTextUsr, MOBILE);
		type(login, R.id.editTextPwd, "654321");
		click(login, R.id.buttonLogin);
		toast("密码错误");
		type(login, R.id.editTextPwd, PASSWORD);
		click(login, R.id.buttonLogin);
		finished(login);
		back(login);
		assertEquals(ActivityUploadCamera.class.getName(), next(main));
		assertEquals("路图小明", Deeper.getInstance().mUser.getUserInfoEntity().nick);
		assertEquals("10001", Deeper.getInstance().mUser.getUserid());
	}

	/** The login screen looks the mobile up on the device once all 11 digits are typed. */
	@Test
	public void aKnownMobileShowsItsStoredHead() throws Exception {
		// The seeded user's head picture, uploaded the way the personal screen does.
		JSONObject pre = new JSONObject(ServerHelper.sendPost(ServerHelper.GSVROOT, "{\"userid\":\"10001\",\"stype\":12}"));
		// The PNG is written to the app's cache folder so that it can be posted as a form file.
		File png = new File(app.getCacheDir(), "head.png");
		FileOutputStream out = new FileOutputStream(png);
		// Flag 0 is Base64.DEFAULT.
		out.write(android.util.Base64.decode(PNG, 0));
		out.close();
		// Posts the userid field and the file to the upload URL that the stype 12 request
		// returned.
		ServerHelper.postFormStr(pre.getString("uploadurl"), Collections.singletonMap("userid", "10001"), Collections.singletonMap("file", png));

		MainActivity main = startApp();
		click(main, R.id.imageButtonUpload);
		logIn(main);
		ActivityMyLutu hub = hub(main);
		logOut(hub);
		click(hub, R.id.rl_my_share);
		ActivityLogin login = opened(hub, ActivityLogin.class);
		final ImageView head = (ImageView) login.findViewById(R.id.imageViewHead);
		final Drawable guest = head.getDrawable();
		type(login, R.id.editTextUsr, "13900000000");
		// Ten digits, one short of a full mobile, so no lookup is expected.
		type(login, R.id.editTextUsr, "1380013800");
		// After 500 ms the very same drawable object must still be shown.
		advance(500);
		assertSame(guest, head.getDrawable());
		type(login, R.id.editTextUsr, MOBILE);
		// Polls until the head shows a drawable other than the guest one.
		waitFor("stored head", new Callable<Boolean>() {
			public Boolean call() {
				return head.getDrawable() != guest;
			}
		});
	}

	/** A 2x2 PNG. */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGM4EaABRAwQCgAljgUBqTNxyAAAAABJRU5ErkJggg==";
}
