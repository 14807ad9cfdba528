/*
 * Sends the time-tick broadcast twice. The first tick must start three push services in a fixed
 * order, and the second must start none once they are running.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belroria.lutu.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Each minute the push services that are not running are started. */
public class MinuteTickTest extends AppTestCase {

	@Test
	public void theTickStartsThePushServicesOnce() {
		startApp();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		// Runs the main looper so that the broadcast is delivered before the started services are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> started = new ArrayList<String>();
		for (Intent service : shadowOf(app).getAllStartedServices())
			started.add(service.getComponent().getClassName());
		assertEquals("[com.umeng.message.UmengService, com.umeng.message.UmengIntentService, "
				+ "com.umeng.message.UmengMessageIntentReceiverService]", started.toString());
		// now they run, and the next tick starts none
		idle();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).peekNextStartedService());
	}
}
