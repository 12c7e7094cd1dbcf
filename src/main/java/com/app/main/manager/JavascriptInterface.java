/*
 * Lets web page scripts control the host Activity: `__show` shows or hides the panel that holds
 * the web view, based on the string the page passes in. The other methods close every activity
 * through AppManager or hand a route string to MessagesRouteManager.
 */
package com.app.main.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.norravio.main.R;

public class JavascriptInterface {

	private Activity context;
	int _height = 0;

	public JavascriptInterface(Activity context) {
		super();
		this.context = context;
	}

	/**
	 * Only this method carries the annotation that exposes it to page scripts. An empty string,
	 * one shorter than 10 characters, or one naming the 404 or 500 page hides the panel. Any other
	 * string shows it, unless it contains "top_ad_banner_hide". That marker wins even when
	 * "top_ad_banner_show" also appears, because its check runs last.
	 */
	@android.webkit.JavascriptInterface
	public void __show(String httpkey) {

		if (TextUtils.isEmpty(httpkey) || httpkey.length() < 10 || httpkey.contains("404.html") || httpkey.contains("500.html"))
		{
			setWebViewVisibility(false);
		}
		else
		{
			setWebViewVisibility(true);
			if(httpkey.contains("top_ad_banner_show")){
				setWebViewVisibility(true);
			}
			if(httpkey.contains("top_ad_banner_hide")){
				setWebViewVisibility(false);
			}
		}
	}

	/**
	 * The panel is looked up in the Activity on every call, and nothing happens if the current
	 * layout lacks it. GONE is used so the hidden panel takes no layout space.
	 */
	public void setWebViewVisibility(boolean _show) {
		LinearLayout webview_panel = (LinearLayout) context
				.findViewById(R.id.webview_linearlayout);
		if (webview_panel != null) {
			if (_show) {
				webview_panel.setVisibility(View.VISIBLE);
			} else {
				webview_panel.setVisibility(View.GONE);
			}
		}
	}

	public void setAdHeight(int w) {

	}

	public void jsGoBack() {
		AppManager.getAppManager().finishAllActivity();
	}

	public void goBack() {
		Show.ToastMakeText(context, "back");
		AppManager.getAppManager().finishAllActivity();
	}

	public void promotion(String route) {
		MessagesRouteManager.urlRoute(context, route);
	}

	public void urlroute(String route) {
		MessagesRouteManager.urlRoute(context, route);
	}
}
