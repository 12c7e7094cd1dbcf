/*
 * Shows an about page in a WebView with JavaScript enabled. It loads the URL that
 * `Util.getHttpUrl` builds from a fixed address, under a banner set up with `actionid`.
 */
package com.lanbetia.tab5.user;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.app.BaseActivityChild;
import com.app.main.manager.AppGlobal;
import com.app.util.Util;
import com.norravio.main.R;
import com.lanbetia.model.ModeUser;

public class UserCenterSettingAbout extends BaseActivityChild {
    LinearLayout _menu;
    ScrollView _scrollview_main;
    String actionid = "0";
    boolean _menuVisibility = true;
    ModeUser mu = new ModeUser();
    WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_agreement);
        // `actionid` keeps "0" when there are no extras, but `Bundle.getString` makes it null if
        // the extras lack the key.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            actionid = bundle.getString("actionid");
        }
        AppGlobal.getInstance().topBannerLeft(this, "关于我们", actionid);
        mWebView = (WebView) findViewById(R.id.pull_refresh_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new SampleWebViewClient());
        String url=Util.getHttpUrl("http://app.example/m/about");
        mWebView.loadUrl(url);
    }




    /**
     * Loads every link the page navigates to in the same WebView, returning true to mark the URL
     * as handled.
     */
    private static class SampleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
