// Stand-in for the Umeng push SDK's PushAgent: keeps the app's push handlers and hands them what the push server delivers.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {

	private static PushAgent instance;

	private final Context context;
	private boolean enabled;
	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null)
			instance = new PushAgent(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		return instance;
	}

	/** The stand-in push server keeps no start statistics. */
	public void onAppStart() {
	}

	/** Messages are delivered only once push is enabled. */
	public void enable() {
		enabled = true;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	/** The push server delivers a message: the message handler shows it (dropped while push is not enabled). */
	public void onMessageArrived(UMessage msg) {
		if (enabled)
			messageHandler.dealWithNotificationMessage(context, msg);
	}

	/** The user tapped the notification of a message: the click handler opens the app for it. */
	public void onNotificationClicked(UMessage msg) {
		clickHandler.launchApp(context, msg);
	}
}
