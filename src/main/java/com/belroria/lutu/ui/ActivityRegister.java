/*
 * Registers a new account in two server steps through one DataLoader. The verify button asks for a
 * code with type "1", and the register button checks the form and then submits phone, code,
 * nickname and password. Both requests pass through loadItem, which stores the parsed reply in
 * jsGetVerify or jsRegister, and onLoadData picks the matching parser by the api name in arg[0].
 * On success the reply's userid completes userInfoEntity, which is handed to the shared user
 * object, and the screen finishes with RESULT_OK.
 */
package com.belroria.lutu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.UserInfoEntity;
import com.belroria.lutu.imp.DataLoaderHandler;

import java.util.HashMap;
import java.util.Map;

import org.altalin.utils.DataLoader;
import org.altalin.utils.ServerHelper;
import org.altalin.utils.UIHelper;
import org.altalin.widget.GActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class ActivityRegister extends GActivity implements DataLoaderHandler {

	private DataLoader		mDataLoader;
	// =========================
	// 注册用
	// =========================
	private JSONObject		jsRegister;
	/**
	 * jsRegister and jsGetVerify each hold the reply of one request kind, so a code reply never
	 * overwrites a register reply.
	 */
	private JSONObject		jsGetVerify;

	/**
	 * Filled in two stages: nick, username and mobile in loadItem, then userid and status in
	 * parseJsonRegister after a result of 0.
	 */
	UserInfoEntity			userInfoEntity;

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView (R.layout.fragment_register);
		// ==========================================
		// 点击注册按钮
		// ==========================================
		setViewOnClickListener (R.id.buttonRegister);
		setViewOnClickListener (R.id.buttonGetVerity);
		setViewOnClickListener (R.id.buttonUserLix);
		// ==========================================
		// 初始化载入器
		// ==============
		mDataLoader = new DataLoader (this, new Handler ());
		mDataLoader.setLoadingView (findViewById (R.id.layoutLoading));
		// ==============
		userInfoEntity = new UserInfoEntity ();
		// ==============
		super.initLayout (savedInstanceState);
	}

	@Override
	public void onClick(View vw) {
		super.onClick (vw);
		switch (vw.getId ()) {
		case R.id.buttonRegister:
			doRegister ();
			break;
		case R.id.buttonUserLix:
			Local.G_FRAG_MGR.onNewActivity ((Activity) mContext, ActivityEula.class, 0);
			break;
		case R.id.buttonGetVerity:
			String phone = ((EditText) findViewById (R.id.editTextPhoneNum)).getText ().toString ();
			// Only an empty value is rejected; the text is sent exactly as typed.
			if (phone.length () == 0) {
				UIHelper.Toast (mContext, R.string.tip_emptyphone);
				break;
			}
			// These arrive in loadItem as arg[0] to arg[2]. This screen sends type "1", while
			// ActivityRstPwd sends "2".
			mDataLoader.loadData ("verifycode", phone, "1");
			break;
		}
	}

	void doRegister() {
		// ===============
		// 同意注册协议
		// ===============
		CheckBox chkbox = (CheckBox) findViewById (R.id.checkBoxRegister);
		// Checks run in order: agreement box, phone, code, nickname, then password. The first
		// failure shows its toast and stops, so only one message appears at a time.
		if (!chkbox.isChecked ()) {
			UIHelper.Toast (mContext, R.string.tip_chkregister);
			return;
		}
		// ===============
		// 读取填写内容
		// ===============
		String phone = ((EditText) findViewById (R.id.editTextPhoneNum)).getText ().toString ();
		// The code is read from the field with id editTextNewPwd.
		String verify = ((EditText) findViewById (R.id.editTextNewPwd)).getText ().toString ();
		String nick = ((EditText) findViewById (R.id.editTextUsrName)).getText ().toString ();
		String password = ((EditText) findViewById (R.id.editTextPassword)).getText ().toString ();
		if (phone.length () == 0) {
			UIHelper.Toast (mContext, R.string.tip_emptyphone);
			return;
		}
		if (verify.length () == 0) {
			UIHelper.Toast (mContext, R.string.tip_emptyverify);
			return;
		}
		if (nick.length () == 0) {
			UIHelper.Toast (mContext, R.string.tip_emptyusername);
			return;
		}
		if (password.length () == 0) {
			UIHelper.Toast (mContext, R.string.tip_emptypassword);
			return;
		}
		mDataLoader.loadData ("register", phone, verify, nick, password);

	}

	// =========================
	// 一二步载入处理顺序
	// =========================
	// 参数：
	// 0:api 1:username 2:verify_code 3:u_nick 4:u_pwd
	// =========================
	@Override
	public int loadItem(String... arg) {
		String api = arg[0];
		// Any api other than "register" is treated as a code request.
		boolean register = api.compareTo ("register") == 0;
		if (register) {
			String phone = arg[1];
			String verify = arg[2];
			String nick = arg[3];
			String password = arg[4];
			// Stored now so parseJsonRegister can complete the entity with the userid from the
			// reply.
			userInfoEntity.nick = nick;
			userInfoEntity.username = phone;
			userInfoEntity.mobile = phone;
			Map<String, String> mapArg = new HashMap<String, String> ();
			mapArg.put ("username", phone);
			mapArg.put ("password", password);
			mapArg.put("nick", nick);
			mapArg.put("verify_code", verify);
			// Register sends a JSON body built from this map, while the code request uses genParam
			// key=value parts.
			String param = ServerHelper.genParamJson (mapArg);
			String result = ServerHelper.getAPI (api, param, 9003);
			Log.i ("Login", String.valueOf (result));
			jsRegister = ServerHelper.getJson (result);
		} else {
			String phone = arg[1];
			String type = arg[2];
			String param = ServerHelper.genParam ("mobile=" + phone, "type=" + type, "token=token");
			String result = ServerHelper.getAPI (api, param, 9002);
			Log.i ("Login", String.valueOf (result));
			jsGetVerify = ServerHelper.getJson (result);
		}
		return 0;
	}

	@Override
	public void onLoadData(String... arg) {
		// Uses the same api test as loadItem, so the parser reads the field that call has just
		// filled.
		boolean register = arg[0].compareTo ("register") == 0;
		if (register)
			parseJsonRegister (jsRegister);
		else
			parseJsonVerity (jsGetVerify);
	}

	void parseJsonVerity(JSONObject json) {
		// A null reply gives an error toast. Result 0 gives a success toast, and any other value
		// shows the server's msg. A missing key throws a JSONException that is only printed, so no
		// toast appears.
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

	/** 取得登录信息 */
	void parseJsonRegister(JSONObject json) {
		if (json == null) {
			UIHelper.Toast (this, R.string.err_json);
		} else {
			try {
				int result = json.getInt ("result");
				if (result == 0) {
					String uid = json.getString ("userid");// 赋值
					userInfoEntity.userid = uid;
					userInfoEntity.status = 0;
					// The user is published to the app-wide Deeper instance before finish, so the
					// caller sees it when RESULT_OK arrives.
					Deeper.getInstance ().mUser.setUserInfoEntity (userInfoEntity);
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
}
