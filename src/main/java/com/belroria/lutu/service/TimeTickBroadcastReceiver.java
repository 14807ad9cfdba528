/*
 * On each ACTION_TIME_TICK broadcast, checks whether three Umeng services appear among the running
 * services and starts any that do not. A null context returns at once, and other actions are
 * ignored.
 */
package com.belroria.lutu.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengIntentService;
import com.umeng.message.UmengMessageIntentReceiverService;
import com.umeng.message.UmengService;

public class TimeTickBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null) return;

		boolean isUmengServiceRunning = false;
		boolean isUmengIntentServiceRunning = false;
		boolean isUmengMessageIntentReceiverServiceRunning = false;

		// 接受到time_tick 广播后，检查Umeng相关的Service有没有没启动
		if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service, so no size cap can hide one of the
			// three.
			int maxNum = Integer.MAX_VALUE;

			// A service matches only through its exact fully qualified class name.
			for (ActivityManager.RunningServiceInfo service : am.getRunningServices(maxNum)) {
				if ("com.umeng.message.UmengService".equals(service.service.getClassName())) {
					isUmengServiceRunning = true;
				}
				if ("com.umeng.message.UmengIntentService".equals(service.service.getClassName())) {
					isUmengIntentServiceRunning = true;
				}
				if ("com.umeng.message.UmengMessageIntentReceiverService".equals(service.service.getClassName())) {
					isUmengMessageIntentReceiverServiceRunning = true;
				}
			}

			// Each missing service gets its own startService call, and services already found
			// running are left alone.
			if (!isUmengServiceRunning) {
				Intent i = new Intent(context, UmengService.class);
				context.startService(i);
			}
			if (!isUmengIntentServiceRunning) {
				Intent i = new Intent(context, UmengIntentService.class);
				context.startService(i);
			}
			if (!isUmengMessageIntentReceiverServiceRunning) {
				Intent i = new Intent(context, UmengMessageIntentReceiverService.class);
				context.startService(i);
			}
		}
	}
}
