package com.belroria.lutu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.belroria.lutu.ui.SimpleNaviActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Plans a drive route before a navigation screen opens: the caller registers this as AMapNavi's
 * listener, and once the route is calculated the given screen (or SimpleNaviActivity) starts on
 * it. The listener then leaves AMapNavi, so a later recalculation during the navigation opens
 * nothing. A failed calculation is left to the callers' timeouts.
 */
public class RoutePlayUtil implements AMapNaviListener {
	private static final String TAG = RoutePlayUtil.class.getSimpleName();
	private static RoutePlayUtil instance;
	private Context mContext;
	private Intent mIntent;

	private RoutePlayUtil() {
	}

	/**
	 * The screen started after the calculation is started from the context given last.
	 */
	public static RoutePlayUtil getInstance(Context context) {
		if (instance == null) {
			instance = new RoutePlayUtil();
		}
		instance.mContext = context;
		return instance;
	}

	public static boolean isRoutePlayUtilNull() {
		return instance == null;
	}

	public static void destory() {
		instance = null;
	}

	/**
	 * Calculates a drive route with strategy driverType. from is 0 when a route screen asks (with
	 * the screen to open), 1 when the last navigation resumes. A null intent opens
	 * SimpleNaviActivity on the route.
	 */
	public void initRoute(double startLat, double startLng, double endLat, double endLng, int driverType,
			int from, Intent intent) {
		if (intent == null) {
			intent = new Intent(mContext, SimpleNaviActivity.class);
			intent.putExtra("driver_type", driverType);
			intent.putExtra("start_latitude", startLat);
			intent.putExtra("start_longitude", startLng);
			intent.putExtra("end_latitude", endLat);
			intent.putExtra("end_longitude", endLng);
		}
		mIntent = intent;
		List<NaviLatLng> startList = new ArrayList<NaviLatLng>();
		startList.add(new NaviLatLng(startLat, startLng));
		List<NaviLatLng> endList = new ArrayList<NaviLatLng>();
		endList.add(new NaviLatLng(endLat, endLng));
		MyLog.d(TAG, "initRoute from " + from + ": " + startLat + "," + startLng + " -> " + endLat + "," + endLng);
		AMapNavi.getInstance(mContext).calculateDriveRoute(startList, endList, null, driverType);
	}

	public void removeAmapNavListener() {
		AMapNavi.getInstance(mContext).removeAMapNaviListener(this);
	}

	@Override
	public void onCalculateRouteSuccess() {
		removeAmapNavListener();
		if (mIntent != null) {
			Intent intent = mIntent;
			mIntent = null;
			if (!(mContext instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			mContext.startActivity(intent);
		}
	}

	@Override
	public void onCalculateRouteFailure(int errorCode) {
		MyLog.e(TAG, "route calculation failed: " + errorCode);
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onGetNavigationText(int type, String text) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onArrivedWayPoint(int wayPointIndex) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
	}
}
