// Stand-in for the iflytek speech SDK's SpeechUtility: the registration of the app with the speech service.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {

	private static SpeechUtility utility;

	private SpeechUtility() {
	}

	/** params: e.g. "appid=..."; the stand-in service takes any app. */
	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null) {
			utility = new SpeechUtility();
			Log.i("SpeechUtility", "createUtility " + params);
		}
		return utility;
	}
}
