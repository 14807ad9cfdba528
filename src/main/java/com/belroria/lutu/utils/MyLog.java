/*
 * Wraps android.util.Log at each level, turning a null message into the text "null" through
 * String.valueOf so Log never gets null.
 */
package com.belroria.lutu.utils;

import android.util.Log;

/**
 * The app's logging, over android.util.Log.
 */
public class MyLog {

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	/**
	 * Logs the whole trace as one error entry under the fixed tag MyLog.
	 */
	public static void printStackTrace(Throwable tr) {
		Log.e("MyLog", Log.getStackTraceString(tr));
	}
}
