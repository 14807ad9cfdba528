// Stand-in for the Umeng push SDK's UmengIntentService: an empty Android service (the stand-in push needs no background work).
package com.umeng.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UmengIntentService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
