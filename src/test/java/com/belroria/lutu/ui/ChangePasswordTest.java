/*
 * Logs the seeded user in, opens the change-password screen from the personal screen and submits
 * three times: mismatched new passwords, a wrong old password, then the right one. Each attempt
 * awaits its toast, and at the end the screen must finish and the server must store the new
 * password.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;

import com.belroria.lutu.R;

import org.junit.Test;

import stubserver.StubServer;

/** Change the password from the personal screen. */
public class ChangePasswordTest extends AccountTestCase {

	@Test
	public void thePasswordChanges() {
		ActivityMyLutu hub = loggedInHub();
		click(hub, R.id.ll_person);
		ActivityPerson person = opened(hub, ActivityPerson.class);
		click(person, R.id.RelativeLayoutChgPwd);
		ActivityChgPwd change = opened(person, ActivityChgPwd.class);
		type(change, R.id.EditTextOrgPwd, "000000");
		type(change, R.id.EditTextNewPwd, "abcdef");
		type(change, R.id.EditTextNewPwdAgain, "abcdeg");
		click(change, R.id.buttonOK);
		toast("两次输入的密码不一致");
		type(change, R.id.EditTextNewPwdAgain, "abcdef");
		click(change, R.id.buttonOK);
		toast("原密码错误");
		type(change, R.id.EditTextOrgPwd, PASSWORD);
		click(change, R.id.buttonOK);
		toast("密码修改成功");
		finished(change);
		assertEquals("abcdef", StubServer.records("users").get(0).get("_pwd"));
	}
}
