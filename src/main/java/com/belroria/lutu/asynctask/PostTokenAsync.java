package com.belroria.lutu.asynctask;

import android.content.Context;

import com.belroria.lutu.entity.User;
import com.belroria.lutu.utils.MyLog;

import java.util.HashMap;
import java.util.Map;

import org.altalin.utils.ServerHelper;

/**
 * 上报推送的设备令牌: sends the push registration id with the user and the app version, so the
 * server can push subscription alerts to this device.
 */
public class PostTokenAsync {
	private static final String TAG = PostTokenAsync.class.getSimpleName();

	public void getHttpClient(Context context, User user, String token, String version) {
		final Map<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("userid", user.getUserid());
		mapArg.put("token", token);
		mapArg.put("version", version);
		// The request blocks, so it runs on its own thread; the reply is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = ServerHelper.getAPI("devicetoken", ServerHelper.genParamJson(mapArg), 9003);
				MyLog.d(TAG, "devicetoken: " + result);
			}
		}).start();
	}
}
