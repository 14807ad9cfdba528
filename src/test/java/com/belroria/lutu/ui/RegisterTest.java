/*
 * Takes a new user from the main screen's upload button through login, the terms and registration.
 * It checks the stored user in StubServer's users records, then logs out and back in with the same
 * mobile and password. The SMS code is read back with StubServer.lastCode, so the typed code is
 * the one just sent for that mobile.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;

import org.junit.Test;

import java.util.Map;

import stubserver.StubServer;

/** Register with an SMS code and the terms; the new user can then log in. */
public class RegisterTest extends AccountTestCase {
	/**
	 * The new user is expected as the second users record, index 1, after the one already there.
	 */
	static final String NEW = "13912345678";

	@Test
	public void aNewUserRegistersAndLogsIn() {
		MainActivity main = startApp();
		click(main, R.id.imageButtonUpload);
		ActivityLogin login = opened(main, ActivityLogin.class);
		click(login, R.id.buttonRegister);
		ActivityRegister register = opened(login, ActivityRegister.class);
		click(register, R.id.buttonUserLix);
		ActivityEula eula = opened(register, ActivityEula.class);
		assertTrue(texts(eula).contains("《路途用户协议》"));
		back(eula);
		type(register, R.id.editTextPhoneNum, NEW);
		click(register, R.id.buttonGetVerity);
		toast("验证码已发送");
		type(register, R.id.editTextNewPwd, StubServer.lastCode(NEW));
		type(register, R.id.editTextUsrName, "小路");
		type(register, R.id.editTextPassword, "abc123");
		// The terms box is ticked before the register button is pressed.
		click(register, R.id.checkBoxRegister);
		click(register, R.id.buttonRegister);
		finished(register);
		back(register);
		finished(login);
		back(login);
		// Once login closes, main goes on to start the camera step that the upload button led to.
		assertEquals(ActivityUploadCamera.class.getName(), next(main));
		Map<String, Object> user = StubServer.records("users").get(1);
		assertEquals(NEW, user.get("mobile"));
		assertEquals("小路", user.get("nick"));

		ActivityMyLutu hub = hub(main);
		assertTrue(texts(hub).contains("小路"));
		logOut(hub);
		click(hub, R.id.ll_person);
		login = opened(hub, ActivityLogin.class);
		type(login, R.id.editTextUsr, NEW);
		// The login screen finds the user registered on this device by the mobile.
		assertEquals("小路", Deeper.getInstance().mUser.getUserInfoEntity(NEW).nick);
		type(login, R.id.editTextPwd, "abc123");
		click(login, R.id.buttonLogin);
		finished(login);
		back(login);
		assertTrue(texts(hub).contains("小路 | "));
		assertEquals(user.get("userid"), Deeper.getInstance().mUser.getUserid());
	}
}
