/*
 * Launch screen that starts a data load on creation, then decides how to get a location before
 * moving on. loadItem fetches the city list from the server and walks its entries without keeping
 * them. onLoadData then calls localGPS directly when GPS is already open; otherwise it first asks
 * the user through confirmGPS. localGPS tries to read a position and always ends by opening
 * ActivityCity.
 */
package com.belroria.lutu.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.imp.DataLoaderHandler;

import org.altalin.utils.DataLoader;
import org.altalin.utils.GPSHelper;
import org.altalin.utils.ServerHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动画面
 */
public class ActivityLaunch extends Activity implements DataLoaderHandler {
	private final static String TAG = ActivityLaunch.class.getSimpleName();

	/**
	 * Back is consumed and only logged, so the launch screen cannot be left with it. Other keys go
	 * to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.d("press", "onBackPressed");
			break;
		default:
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_launch);

		DataLoader mDataLoader = new DataLoader(this, new Handler());
		mDataLoader.loadData();// load datas

	}

	public void getSupportCitys() {
		// Reads sample.json from assets and only logs its contents.
		String data = ServerHelper.getAssets(this, "sample.json");
		Log.i("getSupportCitys", data);
	}

	/**
	 * Both buttons dismiss the dialog and call localGPS. Only allow passes true, which is the one
	 * path that calls turnGPSOn.
	 */
	void confirmGPS() {
		new AlertDialog.Builder(this).setMessage(R.string.tip_usegps)
				.setTitle(R.string.app_name)
				.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						localGPS(true);
					}
				}).setNegativeButton(R.string.noallow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						localGPS(false);
					}
				}).show();
	}

	void localGPS(boolean manual) {
		if (manual)
			GPSHelper.turnGPSOn(this);
		GPSHelper.getLocaltion(this);
		// gpsPosition is a shared field read right after getLocaltion. If it is still null, the
		// city lookup is skipped, but ActivityCity opens either way.
		Location location = GPSHelper.gpsPosition;
		if (location != null) {
			getCityLocationX(location);
		}
		Local.G_FRAG_MGR.onNewActivity(this, ActivityCity.class, 0);
	}

	private void getCityLocationX(Location location) {
	}


	@Override
	public int loadItem(String... arg) {
		// The parsed entries are not stored, and the return value is always 0.
		String data = ServerHelper.getAPI("servcity", null, 9003);
		JSONObject js = ServerHelper.getJson(data);
		if (js != null) {
			try {
				JSONArray temp = (JSONArray) js.getJSONArray("list");
				int i;
				for (i = 0; i < temp.length(); i++) {
					temp.getJSONObject(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	@Override
	public void onLoadData(String... arg) {
		if (GPSHelper.isOPen(this)) {

			Log.i(TAG, "GPS is opened.");
			localGPS(false);
		} else {
			Log.i(TAG, "GPS open done.");
			confirmGPS();
		}

	}

}
