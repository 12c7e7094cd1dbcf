/*
 * Base for web page screens. onCreate finds the views, and subclasses then call loadPage. The
 * WebView keeps link navigation inside itself, the progress bar follows loading and hides at 100,
 * and the page's own title fills the top bar unless loadPage was given one. The back key and the
 * top-left button share goBack. It walks the web history first and only leaves through
 * AppGlobal.transferBack, passing the actionid taken from the intent extras.
 */
package com.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.norravio.main.R;
import com.lanbetia.model.ModeWebParam;

/**
 * 网页界面基础类：顶部栏(标题、返回)、加载进度、WebView。
 * 返回键和左上角先在网页历史里后退，没有历史时带 actionid 返回上一界面。
 */
public class BaseWebActivity extends AActivity {

	/** 要打开的网页(标题、地址)，跳转前由打开者设置 */
	public static ModeWebParam web;

	WebView webView;
	ProgressBar pb;
	TextView center;
	/**
	 * Stays "0" when the intent has no "actionid" extra; goBack passes it to transferBack when
	 * there is no web history left.
	 */
	String actionid = "0";
	/** 打开时给了标题就不用网页自己的标题 */
	boolean fixedTitle = false;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getString("actionid") != null) {
			actionid = bundle.getString("actionid");
		}
		center = (TextView) findViewById(R.id.top_center);
		pb = (ProgressBar) findViewById(R.id.web_progress);
		webView = (WebView) findViewById(R.id.web_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 链接在本页打开
				view.loadUrl(url);
				// Loading the url here and returning true keeps every link inside this WebView
				// instead of handing it to another app.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				pb.setProgress(newProgress);
				pb.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Page titles are ignored when loadPage fixed a title, and also when the title is
				// empty or starts with "http", as happens when a page shows its address as its
				// title.
				if (!fixedTitle && !TextUtils.isEmpty(title) && !title.startsWith("http")) {
					center.setText(title);
				}
			}
		});
		findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * 打开网页；相对路径(/m/...)接到服务器地址上。title 为空时用网页标题。
	 */
	protected void loadPage(String url, String title) {
		// A non-empty title is rendered as HTML and locks the bar. A null or empty one clears the
		// bar and lets onReceivedTitle fill it.
		fixedTitle = !TextUtils.isEmpty(title);
		center.setText(fixedTitle ? Html.fromHtml(title) : "");
		// FixIP returns http and https addresses unchanged, so url may be either absolute or
		// server-relative.
		webView.loadUrl(Constants.FixIP(url));
	}

	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			AppGlobal.getInstance().transferBack(this, actionid);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
