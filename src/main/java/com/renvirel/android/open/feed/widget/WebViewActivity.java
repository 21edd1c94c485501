/*
 * Builds the screen in code: a WebView with JavaScript on and a plain WebViewClient, which keeps
 * navigation inside the view instead of passing it to a browser. makeIntent carries the address as
 * the intent's data.
 */
package com.renvirel.android.open.feed.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dallavo.edu.app.ui.main.BaseActivity;

/**
 * Shows the page of the intent's data uri, following its links in place.
 */
public class WebViewActivity extends BaseActivity {

	public static Intent makeIntent(Uri uri, Context context) {
		return new Intent(context, WebViewActivity.class).setData(uri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// The action bar may be absent, hence the check.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// A missing data uri becomes the text "null" through String.valueOf.
		webView.loadUrl(String.valueOf(getIntent().getData()));
	}
}
