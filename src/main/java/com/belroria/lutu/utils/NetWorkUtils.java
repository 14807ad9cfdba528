/*
 * Answers three connectivity questions about the currently active network. Each one counts a
 * missing ConnectivityManager or no active network as false.
 */
package com.belroria.lutu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	private static NetworkInfo getActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service gives null here, which each public check turns into false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** An active network exists and is available. */
	public static boolean hasNetWork(Context context) {
		NetworkInfo info = getActive(context);
		return info != null && info.isAvailable();
	}

	/** The active network is connected. */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActive(context);
		return info != null && info.isConnected();
	}

	/**
	 * Being connected isn't enough: the active network must also be of Wi-Fi type, so mobile data
	 * gives false.
	 */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActive(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
