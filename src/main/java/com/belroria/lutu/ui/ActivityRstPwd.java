/*
 * Resets a forgotten password in three steps on one screen. First it requests a code for the phone
 * with type "2". Next it checks that phone and code are filled and swaps the verify panel for the
 * new-password panel. Last it sends phone, code and the new password. The middle step makes no
 * request, so only the final "resetpwd" call gives the code to the server. loadItem and onLoadData
 * route by the api name in arg[0], and each reply goes into its own field.
 */
package com.belroria.lutu.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.belroria.lutu.R;
import com.belroria.lutu.imp.DataLoaderHandler;

import java.util.HashMap;
import java.util.Map;

import org.altalin.utils.DataLoader;
import org.altalin.utils.ServerHelper;
import org.altalin.utils.UIHelper;
import org.altalin.widget.GActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRstPwd extends GActivity implements DataLoaderHandler {
	private DataLoader		mDataLoader;
	// =========================
	// 取得验证码
	// =========================
	private JSONObject		jsGetVerify;

	/**
	 * Parsed "resetpwd" reply; jsGetVerify holds the "verifycode" reply.
	 */
	private JSONObject		jsRstPwd;

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView (R.layout.fragment_resetpwd);
		mDataLoader = new DataLoader (this, new Handler ());
		mDataLoader.setLoadingView (findViewById (R.id.layoutLoading));
		// ==============
		setViewOnClickListener (R.id.buttonVerifyOK);
		setViewOnClickListener (R.id.buttonNewPwdOK);
		setViewOnClickListener (R.id.buttonGetVerity);
		super.initLayout (savedInstanceState);
	}

	@Override
	public void onClick(View vw) {
		super.onClick (vw);
		switch (vw.getId ()) {
		case R.id.buttonGetVerity:
			onVerifyGet ();
			break;
		case R.id.buttonVerifyOK:
			onVerifyOK ();
			break;
		case R.id.buttonNewPwdOK:
			onNewPwdOK ();
			break;
		}
	}

	/** 获取验证码-取得手机号 */
	void onVerifyGet() {
		String phone = ((EditText) findViewById (R.id.editTextPhoneNum)).getText ().toString ();
		if (phone.length () == 0) {
			UIHelper.Toast (mContext, R.string.tip_emptyphone);
		} else {
			mDataLoader.loadData ("verifycode", phone, "2");
		}
	}

	/** 验证检测 */
	void onVerifyOK() {
		// Only checks that both fields are non-empty before swapping panels. onNewPwdOK reads
		// these fields again, so they must keep their text.
		String phone = ((EditText) findViewById (R.id.editTextPhoneNum)).getText ().toString ();
		String verify = ((EditText) findViewById (R.id.editTextVerify)).getText ().toString ();
		if (phone.length () == 0) {
			UIHelper.Toast (mContext, R.string.tip_emptyphone);
		} else if (verify.length () == 0) {
			UIHelper.Toast (mContext, R.string.tip_emptyverify);
		} else {
			findViewById (R.id.LinearLayoutVerify).setVisibility (View.GONE);
			findViewById (R.id.LinearLayoutNewPwd).setVisibility (View.VISIBLE);
		}
	}

	/** 修改密码 */
	void onNewPwdOK() {
		// Phone and code are not checked again here. The two passwords must be non-empty and equal
		// under compareTo, which is case-sensitive, so "abc" and "abC" are refused.
		String phone = ((EditText) findViewById (R.id.editTextPhoneNum)).getText ().toString ();
		String verify = ((EditText) findViewById (R.id.editTextVerify)).getText ().toString ();
		String password = ((EditText) findViewById (R.id.editTextNewPwd)).getText ().toString ();
		String password_again = ((EditText) findViewById (R.id.editTextNewPwdAgain)).getText ().toString ();
		if (password.length () == 0) {
			UIHelper.Toast (mContext, R.string.tip_emptypassword);
		} else if (password_again.length () == 0) {
			UIHelper.Toast (mContext, R.string.tip_emptypassword);
		} else if (password.compareTo (password_again) != 0) {
			UIHelper.Toast (mContext, R.string.tip_nosamepwd);
		} else {
			mDataLoader.loadData ("resetpwd", phone, verify, password);
		}
	}

	// =========================
	// 一二步载入处理顺序
	// =========================
	// 参数：
	// verifycode: 0:api 1:phone 2:type
	// resetpwd: 0:api 1:mobile 2:verify_code 3:password

	// =========================
	@Override
	public int loadItem(String... arg) {
		String api = arg[0];
		// An api matching neither name fills no field, and the method still returns 0.
		if (api.compareTo ("verifycode") == 0) {
			String phone = arg[1];
			String type = arg[2];
			// Same request as in ActivityRegister except for the type value.
			String param = ServerHelper.genParam ("mobile=" + phone, "type=" + type, "token=token");
			String result = ServerHelper.getAPI (api, param, 9002);
			Log.i ("Login", String.valueOf (result));
			jsGetVerify = ServerHelper.getJson (result);
		} else if (api.compareTo ("resetpwd") == 0) {
			String phone = arg[1];
			String verify = arg[2];
			String password = arg[3];
			Map<String, String> mapArg = new HashMap<String, String> ();
			mapArg.put ("mobile", phone);
			mapArg.put ("verify_code", verify);
			mapArg.put ("password", password);
			String param = ServerHelper.genParamJson (mapArg);
			String result = ServerHelper.getAPI (api, param, 9003);
			Log.i ("Login", String.valueOf (result));
			jsRstPwd = ServerHelper.getJson (result);
		}
		return 0;
	}

	@Override
	public void onLoadData(String... arg) {
		// For an unknown api nothing is parsed and no message is shown.
		String api = arg[0];
		if (api.compareTo ("verifycode") == 0)
			parseJsonVerity (jsGetVerify);
		else if (api.compareTo ("resetpwd") == 0)
			parseJsonResetPwd (jsRstPwd);
	}

	void parseJsonResetPwd(JSONObject json) {
		// Result 0 shows a success toast and finishes with RESULT_OK. Any other value shows the
		// server's msg and keeps the screen open for another try.
		if (json == null) {
			UIHelper.Toast (this, R.string.err_json);
		} else {
			try {
				int result = json.getInt ("result");
				if (result == 0) {
					UIHelper.Toast (this, R.string.info_suc_rstpwd);
					setResult (RESULT_OK);
					finish ();
				} else {
					String msg = json.getString ("msg");
					UIHelper.Toast (this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace ();
			}
		}
	}

	void parseJsonVerity(JSONObject json) {
		// Handles the code reply the same way as ActivityRegister: a null reply gives an error
		// toast, result 0 a success toast, and any other value the server's msg.
		if (json == null) {
			UIHelper.Toast (this, R.string.err_json);
		} else {
			try {
				int result = json.getInt ("result");
				if (result == 0) {
					UIHelper.Toast (this, R.string.info_suc_verify);
				} else {
					String msg = json.getString ("msg");
					UIHelper.Toast (this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace ();
			}
		}
	}

}
