/*
 * Sends user feedback text to the server and reports the outcome. A click on the suggest button
 * passes the API name, user id, text and current time to DataLoader. loadItem turns these into a
 * JSON parameter string, calls the server and keeps the parsed reply in jsSuggest. onLoadData then
 * hands that field to parseJsonSuggest.
 */
package com.belroria.lutu.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.imp.DataLoaderHandler;

import java.util.HashMap;
import java.util.Map;

import org.altalin.utils.DataLoader;
import org.altalin.utils.ServerHelper;
import org.altalin.utils.UIHelper;
import org.altalin.widget.GActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySuggest extends GActivity implements DataLoaderHandler {

	private DataLoader mDataLoader;
	private JSONObject jsSuggest;

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_suggest);

		setViewOnClickListener(R.id.buttonSuggest); // 批量设置该view 为 “监听对象”

		mDataLoader = new DataLoader(this, new Handler());
		mDataLoader.setLoadingView(findViewById(R.id.layoutLoading));

		super.initLayout(savedInstanceState);
	}

	@Override
	public void onClick(View vw) {
		super.onClick(vw);
		switch (vw.getId()) {
		case R.id.buttonSuggest:
			String comments = ((TextView) findViewById(R.id.editTextSuggest))
					.getText().toString();
			String time = Local.getCurTime();
			// Argument order here must match the params indexes 0 to 3 read in loadItem.
			mDataLoader.loadData("feedback", Deeper.getInstance().mUser
					.getUserid(), comments, time);
			break;
		}
	}

	/**
	 * Always returns 0; the reply reaches onLoadData only through the jsSuggest field.
	 */
	@Override
	public int loadItem(String... params) {
		String api = params[0];
		String userid = params[1];
		String comments = params[2];
		String time = params[3];

		Map<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("userid", userid);
		mapArg.put("comments", comments);
		mapArg.put("time", time);

		String param = ServerHelper.genParamJson(mapArg);
		String result = ServerHelper.getAPI(api, param, 9003);
		Log.i("Login", String.valueOf(result));

		jsSuggest = ServerHelper.getJson(result);

		return 0;
	}

	@Override
	public void onLoadData(String... params) {
		parseJsonSuggest(jsSuggest);
	}
	
	/**
	 * A null reply shows the JSON error toast. Result 0 shows success and closes the screen, and
	 * any other result shows the server's msg. A reply missing these keys only has its exception
	 * printed, with no toast.
	 */
	void parseJsonSuggest(JSONObject json) {
		if (json == null)
			UIHelper.Toast(this, R.string.err_json);
		else {
			try {
				int result = json.getInt("result");
				if (result == 0) {
					UIHelper.Toast(this, R.string.suc_suggest);
					this.finish();
				} else {
					String msg = json.getString("msg");
					UIHelper.Toast(this, msg);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

}
