package org.altalin.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Opens the app's screens for a result on behalf of the main activity and the fragments it hosts.
 */
public class FragmentManagerWrapper {
	private FragmentActivity mActivity;
	private FragmentManager mFragmentManager;

	public void init(FragmentActivity activity, FragmentManager fm) {
		mActivity = activity;
		mFragmentManager = fm;
	}

	public void onNewActivity(Activity act, Class<?> cls, int requestCode) {
		onNewActivity(act, cls, requestCode, null);
	}

	/**
	 * The bundle, when given, becomes the intent's extras; requestCode comes back in
	 * onActivityResult of act.
	 */
	public void onNewActivity(Activity act, Class<?> cls, int requestCode, Bundle data) {
		Intent intent = new Intent(act, cls);
		if (data != null) {
			intent.putExtras(data);
		}
		act.startActivityForResult(intent, requestCode);
	}
}
