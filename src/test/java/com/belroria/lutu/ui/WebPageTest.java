package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.belroria.lutu.R;

import org.altalin.utils.ServerHelper;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The browser and the web screen show the page of their url, here a shared page. */
public class WebPageTest extends DetailTestCase {

	@Test
	public void aSharedPageShowsInTheBrowserAndTheWebScreen() {
		// a share of 东长安街's pictures, posted as the share dialog posts it
		ServerHelper.sendPost("http://if.server.example:9003/roadshare", "{\"userid\":\"10001\",\"ids\":[\"p1_0\"],\"sm\":1}");
		String url = "http://if.server.example:9002/share/1.html";
		MainActivity main = startApp();
		click(main, R.id.imageButtonInfo);
		ActivityMyLutu hub = opened(main, ActivityMyLutu.class);
		click(hub, R.id.ll_person);
		logIn(hub);
		click(hub, R.id.rl_my_share);
		final ActivityInfo shares = opened(hub, ActivityInfo.class);
		waitFor("my share", new Callable<Boolean>() {
			public Boolean call() {
				return shares.adapter != null && shares.adapter.getCount() == 1;
			}
		});
		((ListView) shares.findViewById(R.id.listViewInfo)).performItemClick(null, 1, 1);
		ActivityBrowser browser = opened(shares, ActivityBrowser.class);
		assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());

		// nothing in the app hands the web screen a page yet: opened with one, it shows it
		WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", url)).setup().get();
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
