/*
 * Shows the bundled agreement page from the app's assets in a WebView that has JavaScript turned
 * on, a progress bar and a loading overlay. Both are shown while loading and hidden when progress
 * reaches 100. Links open inside the same WebView, and Back first steps back through its history.
 * After each page finishes, a script rewrites one element into a button that calls jsGoBack
 * through the object registered as "yuanfen", and jsGoBack finishes the activity.
 */
package com.lanbetia.userregister;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.AActivity;
import com.app.main.manager.AppGlobal;
import com.norravio.main.R;
import com.lanbetia.model.ModeProductOrders;

/**
 * 注册协议
 */
public final class RegistrationAgreement extends AActivity {

	WebView webView;
	LinearLayout loading;
	ProgressBar pb;
	ModeProductOrders _order;

	/**
	 * This keeps "0" only when there are no extras. If extras exist but lack the key, getString
	 * returns null.
	 */
	String actionid = "0";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout._webview);
		String url = "file:///android_asset/agreement.html";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			actionid = bundle.getString("actionid");
		}

		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);

		loading = (LinearLayout) findViewById(R.id.progress_webview_loading);
		webView = (WebView) findViewById(R.id.webview1);

		webView.getSettings().setBuiltInZoomControls(false);// 不可缩放
		webView.getSettings().setSupportZoom(false);// 不可缩放

		// JavaScript is required for the injected button script and for calls into the registered
		// bridge.
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebChromeClient(new myWebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());

		// The injected button calls window.yuanfen.jsGoBack(), so this name must match the one in
		// that script.
		webView.addJavascriptInterface(new JavascriptInterface(this),
				"yuanfen");

		loadingShow();
		webView.loadUrl(url);

		webView.setOnKeyListener(new View.OnKeyListener() {
			private long exitTime = 0;

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back with history is consumed here and shows both loading indicators until the
				// earlier page reaches 100.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& webView.canGoBack()) {
						// 表示按返回键时的操作
						pb.setVisibility(View.VISIBLE);
						loadingShow();
						webView.goBack(); // 后退
						return true; // 已处理
					}
					if ((System.currentTimeMillis() - exitTime) > 2000) {
						exitTime = System.currentTimeMillis();
					}
				}
				// Other keys, and Back with no history, are left for the activity to handle.
				return false;
			}
		});
		AppGlobal.getInstance().topBannerLeft(this, "注册协议", "0");
	}

	/**
	 * 显示加载的动画
	 */
	private void loadingShow() {
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏加载的动画
	 */
	private void loadingHide() {
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}

	private void addPayClickListner() {

		// This replaces the contents of the element with id yf_payment_go_back, so only pages that
		// contain that id get the button.
		String javascript = "javascript: document.getElementById('yf_payment_go_back').innerHTML=' <input type=\"button\" value=\"返回随便看看\" onclick=\"window.yuanfen.jsGoBack();\" /> !';";

		webView.loadUrl(javascript);

	}

	private class myWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			// Both indicators are hidden only when progress reaches exactly 100.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
				loadingHide();
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		public void jsGoBack() {
			finish();
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The URL is loaded in this same WebView, and returning true marks the navigation as
			// handled.
			view.loadUrl(url);
			pb.setVisibility(View.VISIBLE);
			loadingShow();
			return true;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void onPageFinished(WebView view, String url) {
			// Script injection runs after every finished page, including pages reached by links or
			// Back.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			addPayClickListner();
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	public void topBannerLeft(final Activity main, String title,
			final String requestCode) {
		// If any argument is null, nothing is changed or wired.
		if (main == null || title == null || requestCode == null) {
			return;
		}
		TextView left = (TextView) main.findViewById(R.id.top_left);
		TextView right = (TextView) main.findViewById(R.id.top_right);
		if (right != null) {
			right.setVisibility(View.GONE);
		}
		TextView center = (TextView) main.findViewById(R.id.top_center);
		if (center != null) {
			center.setText(title);
		}
		if (left != null) {
			left.setVisibility(View.VISIBLE);
		}
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View V) {
				// "-99" closes the screen at once. Otherwise the button steps back through WebView
				// history first, and with no history it returns RESULT_OK with requestCode as the
				// intent action.
				if (requestCode.equals("-99")) {
					RegistrationAgreement.this.finish();
					return;
				}
				if (webView.canGoBack()) {
					webView.goBack(); // 后退
					return;
				}
				main.setResult(RESULT_OK, new Intent().setAction(requestCode));
				main.finish();
			}
		});

	}
}
