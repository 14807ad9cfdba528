/*
 * Walks the login, quick-login, register and reset-password forms in turn, each time submitting
 * with a field empty or wrong and waiting for the exact toast. toast() forgets earlier toasts
 * after each match, so a repeated message must really be shown again. At the end the server must
 * still hold the seeded password and no code for the unknown number.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belroria.lutu.R;

import org.junit.Test;

import stubserver.StubServer;

/** The checks of the login side's forms, and the server's refusals they show. */
public class AccountFormTest extends AccountTestCase {

	@Test
	public void eachFormSaysWhatIsMissingOrWrong() {
		MainActivity main = startApp();
		click(main, R.id.imageButtonUpload);
		ActivityLogin login = opened(main, ActivityLogin.class);
		// 13911112222 is unknown to the stub server, as the reset form later confirms; MOBILE is
		// the seeded user's.
		type(login, R.id.editTextUsr, "13911112222");
		click(login, R.id.buttonLogin);
		toast("用户不存在");

		click(login, R.id.btn_faster);
		FasterLoginActivity fast = opened(login, FasterLoginActivity.class);
		click(fast, R.id.btn_verity);
		toast("请输入手机号");
		// Ten digits, so both getting a code and logging in fail the format check.
		type(fast, R.id.editTextUsr, "1391111222");
		click(fast, R.id.btn_verity);
		toast("手机号格式不正确");
		click(fast, R.id.btn_login);
		toast("手机号格式不正确");
		back(fast);

		click(login, R.id.buttonRegister);
		ActivityRegister register = opened(login, ActivityRegister.class);
		click(register, R.id.buttonRegister);
		toast("请阅读并同意用户协议");
		click(register, R.id.checkBoxRegister);
		int[] fields = { R.id.editTextPhoneNum, R.id.editTextNewPwd, R.id.editTextUsrName, R.id.editTextPassword };
		String[] tips = { "请输入手机号", "请输入验证码", "请输入用户名", "请输入密码" };
		String[] values = { MOBILE, "123456", "小路", "abc123" };
		// Each click names the first empty field in order; typing its value moves the check on, so
		// the three arrays must stay aligned.
		for (int i = 0; i < fields.length; i++) {
			click(register, R.id.buttonRegister);
			toast(tips[i]);
			type(register, fields[i], values[i]);
		}
		click(register, R.id.buttonGetVerity);
		toast("该手机号已注册");
		click(register, R.id.buttonRegister);
		toast("该手机号已注册");
		type(register, R.id.editTextPhoneNum, "13911112222");
		click(register, R.id.buttonRegister);
		toast("验证码错误或已过期");
		back(register);

		click(login, R.id.buttonForget);
		ActivityRstPwd reset = opened(login, ActivityRstPwd.class);
		click(reset, R.id.buttonGetVerity);
		toast("请输入手机号");
		type(reset, R.id.editTextPhoneNum, "13911112222");
		click(reset, R.id.buttonGetVerity);
		toast("该手机号未注册");
		click(reset, R.id.buttonVerifyOK);
		toast("请输入验证码");
		type(reset, R.id.editTextPhoneNum, MOBILE);
		// No toast is awaited here; the wrong code is reported only after the new password is
		// submitted.
		type(reset, R.id.editTextVerify, "000000");
		click(reset, R.id.buttonVerifyOK);
		click(reset, R.id.buttonNewPwdOK);
		toast("请输入密码");
		type(reset, R.id.editTextNewPwd, "new654");
		type(reset, R.id.editTextNewPwdAgain, "new645");
		click(reset, R.id.buttonNewPwdOK);
		toast("两次输入的密码不一致");
		type(reset, R.id.editTextNewPwdAgain, "new654");
		click(reset, R.id.buttonNewPwdOK);
		toast("验证码错误或已过期");
		assertEquals(PASSWORD, StubServer.records("users").get(0).get("_pwd"));
		assertNull(StubServer.lastCode("13911112222"));
	}
}
