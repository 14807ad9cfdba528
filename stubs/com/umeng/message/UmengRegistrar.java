// Stand-in for the Umeng push SDK's UmengRegistrar: the device's push registration (the stand-in registers none).
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	/** No registration with a push server: null. */
	public static String getRegistrationId(Context context) {
		return null;
	}
}
