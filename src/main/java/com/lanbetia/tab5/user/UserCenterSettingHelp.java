/*
 * Shows a help page in a WebView with JavaScript enabled, appending the app code, session id and
 * user id as query parameters so the page can identify the signed-in user. The page loads in
 * onCreate. MyChromeClient drives the progress bar while loading, and SampleWebViewClient keeps
 * any link the page follows inside the same WebView.
 */
package com.lanbetia.tab5.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.AActivity;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.norravio.main.R;

/**
 * 帮助中心
 */
public final class UserCenterSettingHelp extends AActivity {
	WebView mWebView;
	private ProgressBar pb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.registration_agreement);
		pb = (ProgressBar) findViewById(R.id.web_progress);

		AppGlobal.getInstance().topBannerLeft(this, "帮助中心", "0");
		mWebView = (WebView) findViewById(R.id.pull_refresh_webview);
		mWebView.getSettings().setJavaScriptEnabled(true); // 支持javascript
		mWebView.setWebViewClient(new SampleWebViewClient());
		String url = Util.getHttpUrl("http://site.example/m/help_center");
		// Built by plain concatenation: the base URL followed by ?code=, &sid= and &uid= with
		// values from Constants and UsersManager.
		String _param = "?code=" + Constants._X_CODE + "&sid=" + UsersManager.getInstance().getSid() + "&uid="
				+ UsersManager.getInstance().getUid();
		url = url + _param;
		mWebView.loadUrl(url);
		mWebView.setWebChromeClient(new MyChromeClient());
	}

	class MyChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView webView, int newProgress) {
			super.onProgressChanged(webView, newProgress);
			// The bar stays visible for any progress below 100 and is hidden once loading reports
			// 100.
			if (null != pb) {
				if (newProgress != 100) {
					pb.setVisibility(View.VISIBLE);
				} else {
					pb.setVisibility(View.GONE);
				}
			}

		}

	}

	private static class SampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
