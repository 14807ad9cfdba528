/*
 * Resets MOBILE's password through the login screen's forget button, using the SMS code read back
 * with StubServer.lastCode, then logs in with the new password. The new-password fields appear
 * only after the code is verified. The login screen stays open behind the reset screen, and the
 * login happens there.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.belroria.lutu.R;

import org.junit.Test;

import stubserver.StubServer;

/** Reset the password with an SMS code; the new password then logs in. */
public class ResetPasswordTest extends AccountTestCase {

	@Test
	public void theNewPasswordLogsIn() {
		MainActivity main = startApp();
		click(main, R.id.imageButtonUpload);
		ActivityLogin login = opened(main, ActivityLogin.class);
		click(login, R.id.buttonForget);
		ActivityRstPwd reset = opened(login, ActivityRstPwd.class);
		type(reset, R.id.editTextPhoneNum, MOBILE);
		click(reset, R.id.buttonGetVerity);
		toast("验证码已发送");
		type(reset, R.id.editTextVerify, StubServer.lastCode(MOBILE));
		click(reset, R.id.buttonVerifyOK);
		assertEquals(View.VISIBLE, reset.findViewById(R.id.LinearLayoutNewPwd).getVisibility());
		type(reset, R.id.editTextNewPwd, "new654");
		type(reset, R.id.editTextNewPwdAgain, "new654");
		click(reset, R.id.buttonNewPwdOK);
		toast("密码重置成功");
		finished(reset);
		back(reset);
		assertFalse(login.isFinishing());
		type(login, R.id.editTextUsr, MOBILE);
		type(login, R.id.editTextPwd, "new654");
		click(login, R.id.buttonLogin);
		finished(login);
		back(login);
		// Logging in from the upload button leads on to the camera step.
		assertEquals(ActivityUploadCamera.class.getName(), next(main));
	}
}
