/*
 * Sets up push-message handling when the process starts. It registers two handlers with PushAgent:
 * one runs when a notification message arrives and one runs when the user taps a notification. It
 * then enables the agent, registers a receiver for the per-minute time tick broadcast, and only
 * then calls the superclass onCreate. Both handlers read the same extra keys "list", "co" and
 * "rn", and turn underscores into commas in the coordinate strings. "list" is tested before "co",
 * so when both are present the road screen is chosen.
 */
package com.belroria.lutu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.service.TimeTickBroadcastReceiver;
import com.belroria.lutu.ui.ActivityDialogSubscribe;
import com.belroria.lutu.ui.ActivitySubscribeAddress;
import com.belroria.lutu.ui.ActivitySubscribeRoad;
import com.belroria.lutu.ui.MainActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class LuTuApplication extends Deeper {
	String TAG = "LuTuApplication";
	private AlertDialog dialog;
	
	@Override
	public void onCreate() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
	    mPushAgent.onAppStart();   
	    
		final UmengNotificationClickHandler messageClickHandler = new UmengNotificationClickHandler(){
		    @Override
		    public void launchApp(Context context, UMessage msg) {
		    	Map<String, String> descpMap =msg.extra;
		    	String list = descpMap.get("list");
		    	String co = descpMap.get("co");
		    	String rn = descpMap.get("rn");
				

				// When the app is alive, the tap opens the matching subscription screen directly,
				// and any existing instance of that screen is asked to finish through AppManager
				// first.
				if(Local.isAppALive(getApplicationContext())){
					Intent itmainactivity = new Intent(context, MainActivity.class);
					Intent it = null;
					if (list != null) {
						AppManager.getAppManager().finishActivity(ActivitySubscribeRoad.class);
						it = new Intent(context, ActivitySubscribeRoad.class);
						// For example, a pushed value of "30.1_120.2" is passed on as
						// "30.1,120.2".
						it.putExtra("gps", list.replace("_", ","));
					}else if(co != null){
						AppManager.getAppManager().finishActivity(ActivitySubscribeAddress.class);
						it = new Intent(context, ActivitySubscribeAddress.class);
						it.putExtra("gps", co.replace("_", ","));
						it.putExtra("address", rn);
					}
					if (it != null) {
						// The context here need not be an Activity, and starting an activity from
						// a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					}else {
						// With neither "list" nor "co" present, every activity tracked by
						// AppManager is finished and the main screen is started fresh.
						AppManager.getAppManager().finishAllActivity();
						itmainactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(itmainactivity);
					}
				}else{
					
					// When the app is not alive, the package's launcher intent is started instead.
					// Only the "gps" extra is forwarded, so "rn" is dropped on this path.
					Intent intent2 = context.getPackageManager().getLaunchIntentForPackage("com.belroria.lutu");
					intent2.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
					
					if (list != null) {
						intent2.putExtra("gps", list.replace("_", ","));
					}else if (co != null) {
						intent2.putExtra("gps", co.replace("_", ","));
					}
					context.startActivity(intent2);
				}
		    }
		};
		
		UmengMessageHandler messageHandler = new UmengMessageHandler(){
			@Override
			public void dealWithNotificationMessage(Context context, UMessage msg) {
				// The library's default handling runs first. The in-app dialog is added on top of
				// it, and only while the app is alive.
				super.dealWithNotificationMessage(context, msg);
				Map<String, String> descpMap =msg.extra;
				String list = descpMap.get("list");
				String co = descpMap.get("co");
				String rn = descpMap.get("rn");
				User currUser = Deeper.getInstance().mUser;
				
                if (Local.isAppALive(getApplicationContext())) {
                	if (list != null) {
						// The coordinates are stored on the shared user object before the dialog
						// opens.
						currUser.setGetPushMessageRoad(list.replace("_", ","));
						AppManager.getAppManager().finishActivity(ActivityDialogSubscribe.class);
						Intent it = new Intent(context, ActivityDialogSubscribe.class);
						// Every "路线" is stripped from the push title and a single one is placed in
						// front, so "A路线B" becomes "路线AB".
						it.putExtra("title", "路线"+msg.title.replace("路线", ""));
						it.putExtra("text", msg.text);
						it.putExtra("gps", list.replace("_", ","));
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					}else if (co != null) {
						currUser.setGetPushMessageAddress(co.replace("_", ","));
						AppManager.getAppManager().finishActivity(ActivityDialogSubscribe.class);
						Intent it = new Intent(context, ActivityDialogSubscribe.class);
						it.putExtra("title", rn+"周边路况");
						it.putExtra("text", msg.text);
						it.putExtra("gps", co.replace("_", ","));
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					}
				}
			}
			
		};
		// Both handlers are registered before enable() is called.
		mPushAgent.setMessageHandler(messageHandler);
		mPushAgent.setNotificationClickHandler(messageClickHandler);
        mPushAgent.enable();
        
		// ACTION_TIME_TICK is delivered only to receivers registered at runtime, which is why it
		// is registered in code rather than in the manifest.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		TimeTickBroadcastReceiver timeTickReceiver = new TimeTickBroadcastReceiver();
		this.registerReceiver(timeTickReceiver, intentFilter);
		super.onCreate();
	}
	
}
