/*
 * Shows the security center page inside a WebView. onCreate builds the page address from
 * Util.getHttpUrl plus code, sid and uid query parameters taken from Constants and UsersManager,
 * and then loads it. SampleWebViewClient keeps link navigation inside the view, and MyChromeClient
 * shows the progress bar until loading reports 100.
 */
package com.lanbetia.tab5.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.app.BaseActivityChild;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.norravio.main.R;

/**
 * @说明: 安全中心,WebView形式
 */
public class UserCenterSettingSecurity extends BaseActivityChild{
    WebView mWebView;
    ProgressBar pb;
    /**
     * Fixed at "0" and passed to topBannerLeft; this screen never reads it from the intent.
     */
    String actionid = "0";
    boolean _menuVisibility  = true;
    LinearLayout _menu;
    ScrollView _scrollview_main;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_agreement);

        AppGlobal.getInstance().topBannerLeft(this, "安全中心", actionid);

        mWebView = (WebView) findViewById(R.id.pull_refresh_webview);
        pb = (ProgressBar)findViewById(R.id.web_progress);
        // JavaScript is enabled before loadUrl so that scripts on the first page run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new SampleWebViewClient());

        String url = Util.getHttpUrl("http://www.site.example/m/security_center");
        String _param = "?code="+ Constants._X_CODE+"&sid="+ UsersManager.getInstance().getSid()+"&uid="+UsersManager.getInstance().getUid();
        url +=_param;
        mWebView.loadUrl(url);
        // Set right after loadUrl; from then on, progress reports drive pb's visibility.
        mWebView.setWebChromeClient(new MyChromeClient());
    }

    class MyChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            if(null != pb){
                // Any value below 100 keeps the bar visible, and it is hidden once a load
                // completes.
                if(progress !=100){
                    pb.setVisibility(View.VISIBLE);
                }else{
                    pb.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Loading each requested URL into the same view and returning true keeps navigation inside
     * this WebView instead of passing it to another app.
     */
    private static class SampleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
