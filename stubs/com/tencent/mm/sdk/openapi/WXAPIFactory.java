// Stand-in for the WeChat SDK's WXAPIFactory: gives an IWXAPI whose host program takes each request by logging it (tag WXAPI).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class WXAPIFactory {

	public static final String TAG = "WXAPI";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new HostApi(appId);
	}

	private static class HostApi implements IWXAPI {
		private String appId;

		HostApi(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			Log.i(TAG, "registerApp " + appId);
			return true;
		}

		/** The host takes the share: app, scene, transaction, title, description, page and thumbnail size go to the log. */
		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			WXMediaMessage m = req.message;
			Log.i(TAG, "sendReq app=" + appId + " scene=" + req.scene + " transaction=" + req.transaction
					+ " title=" + m.title + " description=" + m.description
					+ " url=" + (m.mediaObject == null ? null : m.mediaObject.webpageUrl)
					+ " thumb=" + (m.thumbData == null ? 0 : m.thumbData.length));
			return true;
		}
	}
}
