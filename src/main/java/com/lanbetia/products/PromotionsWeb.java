/*
 * Opens a promotions page in a WebView by loading Constants.REPLAY_MSG with the user's Sid
 * appended, with JavaScript and multiple windows enabled. Back, from the hardware key or the
 * banner's left button, steps back through WebView history and closes the activity once there is
 * none.
 */
package com.lanbetia.products;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.AActivity;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.UsersManager;
import com.norravio.main.R;

public class PromotionsWeb extends AActivity {

	private WebView webView;
	private WebSettings settings;
	private ProgressBar progressbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotions_web);
		
		AppGlobal.getInstance().topBannerLeft(this, "优惠活动", "");
		webView= (WebView) findViewById(R.id.promotions_webview);
		// The horizontal bar is added as a child of the WebView itself, full width and 3 pixels
		// high, so it sits over the top of the page.
		progressbar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal); 
		progressbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 3));
		webView.addView(progressbar);
		settings = webView.getSettings();
		//允许JavaScript交互
		settings.setJavaScriptEnabled(true);
		//支持多窗口
		settings.setSupportMultipleWindows(true);
		//获取用户的Sid
		String userSid=UsersManager.getInstance().getSid();
		webView.loadUrl(Constants.REPLAY_MSG+userSid);
		webView.setWebViewClient(new MywebCilent());
		//返回键的功能
		webView.setOnKeyListener(
		new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(event.getAction()==KeyEvent.ACTION_DOWN){
		if(keyCode==KeyEvent.KEYCODE_BACK){
		// Back with web history steps back a page. Back without history closes the activity.
		if(webView.canGoBack()){
		webView.goBack();
		return true;
		} else {
		finish();
		}
		}
		}
		// Returned for every event except a back press with history, including back without
		// history after finish(), so default key handling still runs.
		return false;
		}
		});
		// Runs after AppGlobal.topBannerLeft, so if that call set a click listener on the same
		// left view, this one replaces it, since a View keeps only one click listener.
		inittopView();
	}

	private void inittopView() {
		TextView left = (TextView) findViewById(R.id.top_left);
		//设置返回键的监听
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(webView.canGoBack()){
					webView.goBack();
				}else {
					finish();
				}
			}
		});
	}
	class MywebCilent extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {  
        @Override  
        public void onProgressChanged(WebView view, int newProgress) {  
            if (newProgress == 100) {  
            	//页面加载完成，加载条隐藏
                progressbar.setVisibility(View.GONE);  
            } else {  
                if (progressbar.getVisibility() == View.GONE)  
                	//设置加载条可见
                    progressbar.setVisibility(View.VISIBLE);  
                //设置进度百分比
                progressbar.setProgress(newProgress);  
            }  
            super.onProgressChanged(view, newProgress);  
        }  
    }

}
