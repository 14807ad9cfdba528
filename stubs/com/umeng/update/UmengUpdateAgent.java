// Stand-in for the Umeng update SDK's UmengUpdateAgent: asks the update server, which answers that there is no update.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static final String TAG = "UmengUpdateAgent";

	/** The answer is always "no update", so there is nothing to show. */
	public static void update(Context context) {
		Log.i(TAG, "no update");
	}

	/** There is never an update to download, on Wi-Fi or not. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** There is never an update to offer, so no dialog. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
