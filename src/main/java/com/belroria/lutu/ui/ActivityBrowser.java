package com.belroria.lutu.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroria.lutu.R;

import org.altalin.widget.GActivity;

/**
 * Shows the page of the "url" extra, for example a share opened from "my shares".
 */
public class ActivityBrowser extends GActivity {
	private WebView webView;

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_browser);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view rather than in another browser.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
		super.initLayout(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
