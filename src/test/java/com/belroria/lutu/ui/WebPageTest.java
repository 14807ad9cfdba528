package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.belroria.lutu.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Job 17: the browser and the web screen show the page of their url, here a shared trip's page. */
public class WebPageTest extends DetailTestCase {

	@Test
	public void aSharedPageShowsInBothScreens() {
		startApp();
		logIn();
		String url = "http://if.server.example:9002/share/1.html";
		// a share the user made: the page of 东长安街's pictures
		org.altalin.utils.ServerHelper.sendPost("http://if.server.example:9003/roadshare", "{\"userid\":\"10001\",\"ids\":[\"p1_0\"],\"sm\":1}");
		assertEquals(url, StubServer.records("shares").get(0).get("su"));

		for (Class<? extends Activity> screen : new Class[] { ActivityBrowser.class, WebActivity.class }) {
			Activity page = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("url", url)).setup().get();
			assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		}
	}
}
