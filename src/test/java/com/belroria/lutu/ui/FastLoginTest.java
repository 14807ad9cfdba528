/*
 * Walks through the SMS login that starts from the subscribe button. Backing out of the fast-login
 * screen must leave the login screen open, and a wrong code must be refused. The right code, read
 * from the stub server, must finish both screens, open the subscriptions and create an account for
 * the new mobile.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;

import org.junit.Test;

import java.util.Map;

import stubserver.StubServer;

/** Fast login with an SMS code, from the subscribe button, after backing out once; a new mobile gets an account. */
public class FastLoginTest extends AccountTestCase {

	@Test
	public void anSmsCodeLogsInAndGoesOnToTheSubscriptions() {
		MainActivity main = startApp();
		click(main, R.id.imageButtonSubscribe);
		ActivityLogin login = opened(main, ActivityLogin.class);
		click(login, R.id.btn_faster);
		FasterLoginActivity fast = opened(login, FasterLoginActivity.class);
		// backing out is a cancel: the login screen stays
		click(fast, R.id.btn_back);
		back(fast);
		assertFalse("backing out logged in", login.isFinishing());
		click(login, R.id.btn_faster);
		fast = opened(login, FasterLoginActivity.class);
		type(fast, R.id.editTextUsr, "13912345678");
		click(fast, R.id.btn_verity);
		toast("验证码已发送");
		String code = StubServer.lastCode("13912345678");
		// Picks a code that cannot match the one sent: 111111 if the server sent 000000, otherwise
		// 000000.
		type(fast, R.id.editTextPwd, code.equals("000000") ? "111111" : "000000");
		click(fast, R.id.btn_login);
		toast("验证码错误或已过期");
		type(fast, R.id.editTextPwd, code);
		click(fast, R.id.btn_login);
		finished(fast);
		back(fast);
		finished(login);
		back(login);
		assertEquals(ActivitySubscribe.class.getName(), next(main));
		// The new account's nick is 路友 followed by the mobile's last four digits, 5678.
		assertEquals("路友5678", Deeper.getInstance().mUser.getUserInfoEntity().nick);
		// The account made for the new mobile is the second record of the users table.
		Map<String, Object> user = StubServer.records("users").get(1);
		assertEquals("13912345678", user.get("mobile"));
		assertEquals(Deeper.getInstance().mUser.getUserid(), user.get("userid"));
	}
}
