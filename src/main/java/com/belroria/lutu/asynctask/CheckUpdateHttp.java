/*
 * Asks the update server whether a newer build exists: creating the object posts the package name,
 * channel and current version as JSON, and a zero result is parsed into a CheckUpdate and passed
 * to the caller's Handler as message what 0. Non-zero results and failures send nothing to the
 * handler.
 */
package com.belroria.lutu.asynctask;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.entity.CheckUpdate;
import com.belroria.lutu.utils.MyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class CheckUpdateHttp {
	private String TAG = CheckUpdateHttp.class.getSimpleName();

	public CheckUpdateHttp(final Handler handler) {
		// If building the body throws, entity stays null and the post is still sent.
		HttpEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("sys", "android");
			jsonObject.put("package", Deeper.packageName);
			jsonObject.put("channel", Deeper.upgrade_channel);
			jsonObject.put("current_version", Deeper.versionCode);
			entity = new ByteArrayEntity(jsonObject.toString().getBytes());
			MyLog.d(TAG, "jsonObject=" + jsonObject.toString());
		} catch (Exception e) {
			MyLog.printStackTrace(e);
		}

		AsyncHttpClient httpClient = new AsyncHttpClient();
		// Requests give up after 20 seconds.
		httpClient.setTimeout(20 * 1000);
		httpClient.post(Deeper.context, "http://i.auto.vendor.example/checkupdate", entity, "application/json", new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				MyLog.d(TAG, "onSuccess="+response);
				if (response != null) {
					// Only a zero result is parsed; a response without "result" reads as 0 through
					// optInt.
					if (response.optInt("result") == 0) {
						CheckUpdate checkUpdate = CheckUpdate.fromLoginJson(response);
						Message message = Message.obtain();
						message.obj = checkUpdate;
						message.what = 0;
						handler.sendMessage(message);
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});

	}


}
