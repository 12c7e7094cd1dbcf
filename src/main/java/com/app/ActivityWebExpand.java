/*
 * Drives a WebView in the host activity's layout for ad content and exposes a JavascriptInterface
 * to its pages under the name "ad". initWebData renders HTML that the caller already fetched into
 * R.id.webview_ad. initWebPannel loads a URL with added query parameters into R.id.webview. Both
 * look up their views on every call, so they must run after the activity has set its content view.
 * Link clicks go through adWebViewClient, and each finished page hands its body HTML back through
 * the bridge.
 */
package com.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.app.constants.Constants;
import com.app.main.manager.HeaderManager;
import com.app.main.manager.JavascriptInterface;
import com.app.main.manager.Logg;
import com.app.main.manager.UsersManager;
import com.app.service.push.NotifyDownloadService;
import com.norravio.main.R;
import com.lanbetia.model.ModeVersion2;

public class ActivityWebExpand {
	
	LinearLayout webview_panel;
	WebView webView;
	String baseUrl;
	String adPage;
	int height = 100;
	boolean adViewLoaded = false;
	boolean onReceivedError = false;
	JavascriptInterface adjs;
	Activity main;
	public ActivityWebExpand(Activity main){
		this.main=main;
		adjs= new JavascriptInterface(main);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebData(String result) {
		webview_panel = (LinearLayout) main.findViewById(R.id.webview_linearlayout);
		// Hidden first, so the panel stays hidden when the WebView is missing or the content is
		// rejected below.
		setWebViewVisibility(false);
		webView = (WebView) main.findViewById(R.id.webview_ad);
		if (webView != null && webview_panel != null) {
			// Content is rejected when it is null, shorter than 10 characters, or names an error
			// page. For example, a 9-character body or any text containing "500.html" leaves the
			// panel hidden.
			if (TextUtils.isEmpty(result) || result.length() < 10 || result.contains("404.html") || result.contains("500.html")) {
				setWebViewVisibility(false);
			} else {
				setWebViewVisibility(true);
				// 关闭HorizontalScrollBar
				webView.setHorizontalScrollBarEnabled(false);
				// 关闭VerticalScrollBar
				webView.setVerticalScrollBarEnabled(false);
				webView.getSettings().setBuiltInZoomControls(false);
				webView.getSettings().setSupportZoom(false);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebChromeClient(new adWebChromeClient());
				webView.setWebViewClient(new adWebViewClient(main));
				webView.addJavascriptInterface(adjs, "ad");
				webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebPannel(String url) {
		String _version="";
		ModeVersion2 version= HeaderManager.getInstance().getVersion();
		if(version!=null){
			_version="&versioncode="+version.getVersionCode()+"&versionname="+version.getVersionName();
		}
		// With a version whose code is 5 and name is "1.0", the result is url?ad=<activity class
		// name>&code=...&sid=...&uid=...&versioncode=5&versionname=1.0. Without a version, the
		// last two parameters are left off. The values are joined as they are, with no URL
		// encoding.
		String _param = "?ad=" +main.getClass().getName()+"&code=" + Constants._X_CODE+"&sid="+
				UsersManager.getInstance().getSid()+"&uid="+UsersManager.getInstance().getUid()+_version;
		// A "?" is always added, so a url that already holds a query string ends up with two.
		url =  url  + _param;

		webview_panel = (LinearLayout) main.findViewById(R.id.webview_linearlayout);
		webView = (WebView) main.findViewById(R.id.webview);
		if (webView != null && webview_panel != null) {
			// 关闭HorizontalScrollBar
			webView.setHorizontalScrollBarEnabled(false);
			// 关闭VerticalScrollBar
			webView.setVerticalScrollBarEnabled(false);
			webview_panel.setVisibility(View.GONE);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebChromeClient(new adWebChromeClient());
			webView.setWebViewClient(new adWebViewClient(main));
			webView.addJavascriptInterface(adjs, "ad");
			webView.loadUrl(url);
		}
	}

	/**
	 * Does nothing until initWebData or initWebPannel has looked up the panel.
	 */
	public void setWebViewVisibility(boolean show) {
		if (webview_panel == null)
			return;
		if (show) {
			webview_panel.setVisibility(View.VISIBLE);
		} else {
			webview_panel.setVisibility(View.GONE);
		}
	}

	private class adWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
		}
	}
	


	public class adWebViewClient extends WebViewClient {

		Context context;
		
		public adWebViewClient(Context context){
			this.context=context;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// .apk links are handed to a service with the url as "path"; pages of the app's server load in
			// place, other sites open in the browser, away from the "ad" bridge
			if (url.endsWith(".apk")) {
				Intent it = new Intent(context, NotifyDownloadService.class);
				it.putExtra("path", url);
				context.startService(it);
			} else if (url.startsWith(Constants.get_IP() + "/")) {
				 view.loadUrl(url);
			} else {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			// Returning true in every branch keeps the WebView from navigating on its own. The
			// same-server branch loads the URL explicitly instead.
			return true;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			view.getSettings().setJavaScriptEnabled(true);
			// Runs script in the finished page that passes document.body.innerHTML to __show on
			// the "ad" object, so the JavascriptInterface receives the rendered body after every
			// load.
			view.loadUrl("javascript:window.ad.__show(document.body.innerHTML);");
			Logg.i("", " 广告 onPageFinished=" + url);
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
			Logg.i("", " 广告 onPageStarted=" + url);
			onReceivedError = false;
		}

	}


}
