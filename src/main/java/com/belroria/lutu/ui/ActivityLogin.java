/*
 * Login screen. The login button reads the typed user name and password and hands them to
 * DataLoader. loadItem then posts them with Local.G_TOKEN and keeps the parsed reply in jsLogin
 * for onLoadData. A successful reply stores the user's info on the shared user object and finishes
 * with RESULT_OK, while a failure shows the server's message. The other buttons open the reset
 * password, register and quick login screens, and a successful register or quick login also
 * finishes this screen with RESULT_OK.
 */
package com.belroria.lutu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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
 * 登录
 */
public class ActivityLogin extends GActivity implements DataLoaderHandler {
	private String username;
	private EditText et_usr;
	private DataLoader mDataLoader;
	private ImageView iv_head;
	/**
	 * Reply parsed in loadItem and read in onLoadData. When it is null, parseJsonLogin shows the
	 * JSON error toast.
	 */
	private JSONObject jsLogin;

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_login);
		setViewOnClickListener(R.id.buttonLogin);
		setViewOnClickListener(R.id.buttonRegister);
		setViewOnClickListener(R.id.buttonBack);
		setViewOnClickListener(R.id.buttonForget);
		setViewOnClickListener(R.id.btn_faster);
		iv_head = (ImageView) findViewById(R.id.imageViewHead);
		et_usr = (EditText) findViewById(R.id.editTextUsr);
		et_usr.addTextChangedListener(textWatcher);
		mDataLoader = new DataLoader(this, new Handler());
		mDataLoader.setLoadingView(findViewById(R.id.layoutLoading));
		super.initLayout(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.buttonBack:// go back
			finish();
			break;
		case R.id.buttonLogin:// login
			username = ((EditText) findViewById(R.id.editTextUsr)).getText().toString();
			String password = ((EditText) findViewById(R.id.editTextPwd)).getText().toString();
			// These arguments reach loadItem in order as api name, user name and password.
			mDataLoader.loadData("login", username, password);// load datas
			break;
		case R.id.buttonForget:
			Local.G_FRAG_MGR
					.onNewActivity((Activity) mContext, ActivityRstPwd.class, 1006);
			break;
		case R.id.buttonRegister:
			Local.G_FRAG_MGR.onNewActivity((Activity) mContext, ActivityRegister.class, 1005);
			break;
		case R.id.btn_faster:
			Local.G_FRAG_MGR.onNewActivity((Activity) mContext, FasterLoginActivity.class,
					1016);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1005 and 1016 are the request codes used above for register and quick login. A RESULT_OK
		// from either is passed back to this screen's caller and closes login too. Password reset,
		// 1006, does not do this.
		if (resultCode == RESULT_OK && requestCode == 1005) {
			setResult(RESULT_OK);
			finish();
		}
		if (resultCode == RESULT_OK && requestCode == 1016) {
			setResult(RESULT_OK);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int loadItem(String... arg) {
		String api = arg[0];
		String username = arg[1];
		String password = arg[2];
		Map<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("username", username);
		mapArg.put("password", password);
		mapArg.put("type", 2);
		mapArg.put("token", Local.G_TOKEN);

		String param = ServerHelper.genParamJsonX(mapArg);
		String data = ServerHelper.getAPI(api, param, 9003);
		jsLogin = ServerHelper.getJson(data);
		return 0;
	}

	@Override
	public void onLoadData(String... arg) {
		parseJsonLogin(jsLogin);
	}

	void parseJsonLogin(JSONObject js) {
		if (js == null) {
			UIHelper.Toast(this, R.string.err_json);

		} else {
			try {
				// result 0 means success. getInt throws when result is missing, which ends in the
				// catch with no message shown.
				int result = js.getInt("result");
				if (result == 0) {
					// Stores the reply as the shared user's info before closing, so code reading
					// Deeper's mUser sees the logged-in account.
					Deeper.getInstance().mUser.setUserInfoEntity(new UserInfoEntity(js));
					setResult(RESULT_OK);
					finish();
				} else {
					String msg = js.getString("msg");
					UIHelper.Toast(this, msg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	// loads the saved head image once a full phone number is typed
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String phone = et_usr.getText().toString();
			// Only an exact length of 11 triggers the lookup, and only a stored, non-empty head
			// path is loaded into imageViewHead.
			if (phone.length() == 11) {
				UserInfoEntity userInfoEntity = Deeper.getInstance().mUser.getUserInfoEntity(phone);
				if (userInfoEntity != null && userInfoEntity.head != null
						&& userInfoEntity.head.length() > 0) {
					mDataLoader.loadImage(userInfoEntity.head, iv_head);
				}
			}

		}
	};
}
