/*
 * Shows the web page of the current product order from AppGlobal in a WebView with a progress bar
 * and a loading overlay, and sets the top banner's title and back button. The page's JavaScript
 * can reach a bridge object named yuanfen, whose methods end by calling AppManager's
 * finishAllActivity. MyWebViewClient binds that bridge for pages on the order URL's host and
 * removes it elsewhere, and after each finished page it injects a button that calls the bridge.
 * Back, from the key or from the banner, walks WebView history first and only then leaves the
 * activity.
 */
package com.lanbetia.products;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.app.main.manager.AppManager;
import com.app.main.manager.Show;
import com.norravio.main.R;
import com.lanbetia.model.ModeProductOrders;

import java.util.HashMap;

public final class PaymentWeb extends AActivity{
	WebView webView;
	public String title_s;
	ProgressBar pb;
	LinearLayout loading;
	ModeProductOrders _order;
	/**
	 * Keeps "0" unless the launching intent has extras; in that case it takes the "actionid"
	 * extra, which is null if that key is absent.
	 */
	String actionid="0";
	HashMap <String, String>  map = new HashMap<String, String> ();
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout._webview);
		_order=AppGlobal.getInstance().get_product_order();
		String url=_order.getWeb_url();
		// The banner's click listener reads webView only when it is tapped, so setting the banner
		// before webView is assigned below works. A non-empty order title then replaces the
		// default title.
		topBannerLeft(this, "我的服务", "0");
		if(!TextUtils.isEmpty(_order.getTitle())){
			topBannerLeft(this, _order.getTitle(), "0");
		}
		final Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			actionid = bundle.getString("actionid");
		}
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);
		loading = (LinearLayout) findViewById(R.id.progress_webview_loading);
		webView = (WebView) findViewById(R.id.webview1);
		//下面一行代码取消使用默认的缩放按钮
		webView.getSettings().setBuiltInZoomControls(false);
		//下面一行代码设置不显示默认的缩放按钮
		webView.getSettings().setSupportZoom(false);
		
		webView.getSettings().setJavaScriptEnabled(true); 

        
        //设置setWebChromeClient对象    
        webView.setWebChromeClient(new myWebChromeClient());    

        

        
		//处理重定向Url
		webView.setWebViewClient(new MyWebViewClient());
		// Bound once here before the first load. After that, onPageStarted and
		// shouldOverrideUrlLoading keep or remove it for each URL through bindJavascriptInterface.
		webView.addJavascriptInterface(new JavascriptInterface(PaymentWeb.this), "yuanfen");
		
        
		loadingShow();
		webView.loadUrl(url);
		
		webView.setOnKeyListener(
				new View.OnKeyListener() {
				private long exitTime = 0;
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back with history shows the progress bar and overlay, goes back one page and
					// consumes the key. Any other case returns false, so the activity handles the
					// key as usual.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if ((keyCode == KeyEvent.KEYCODE_BACK)
								&& webView.canGoBack()) {
							pb.setVisibility(View.VISIBLE);
							loadingShow();
							webView.goBack(); // goBack()表示返回WebView的上一页面
							return true;
						} else {
							if ((System.currentTimeMillis() - exitTime) > 2000) {
								exitTime = System.currentTimeMillis();

							}
						}
					}
					return false;
				}
			});
	}
	private void addPayClickListner(){
		// Sets the inner HTML of the page element with id yf_payment_go_back to a button whose
		// onclick calls yuanfen.jsGoBack. The button only acts on pages where the bridge is bound.
		String sendUrl = "javascript: document.getElementById('yf_payment_go_back').innerHTML=' <input class=\"back_button\" type=\"button\" value=\"返回随便看看>\" onclick=\"window.yuanfen.jsGoBack();\" /> ';";
		webView.loadUrl(sendUrl);
	}

	/**
	 * Compares hosts ignoring case, so host names that differ only in letter case match. A null
	 * URL, a null order or order URL, or a URL with no host gives false.
	 */
	private boolean isOrderHost(String url) {
		if (url == null || _order == null || _order.getWeb_url() == null) return false;
		String baseHost = Uri.parse(_order.getWeb_url()).getHost();
		String host = Uri.parse(url).getHost();
		return baseHost != null && baseHost.equalsIgnoreCase(host);
	}

	private void bindJavascriptInterface(WebView view, String url) {
		if (isOrderHost(url)) {
			view.addJavascriptInterface(new JavascriptInterface(PaymentWeb.this), "yuanfen");
		} else {
			view.removeJavascriptInterface("yuanfen");
		}
	}

	private void loadingShow(){
		if(loading != null) loading.setVisibility(View.VISIBLE);
	}
	
	private void loadingHide(){
		if(loading != null) loading.setVisibility(View.GONE);
	}

	//webview JavaScriptInterface for js
    public class JavascriptInterface {
    	private Context context;
    	public JavascriptInterface(Context context){
    		this.context = context;
    	}
    	/**
    	 * web 跳转
    	 */
        @android.webkit.JavascriptInterface
        public void jsGoBack() {
        	AppManager.getAppManager().finishAllActivity();
        }
        
    	/**
    	 * 返回
    	 */
        @android.webkit.JavascriptInterface
        public void goBack() {
        	// Both bridge methods end in finishAllActivity; this one shows a toast first.
        	Show.ToastMakeText(context, "back");
        	AppManager.getAppManager().finishAllActivity();
        }
    }    

	private class myWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar and the overlay hide only at 100, so a load that never reports 100 leaves
			// them shown until a later load completes.
			pb.setProgress(newProgress);  
            if(newProgress==100){
            	pb.setVisibility(View.GONE);
				loadingHide();
            }             
            super.onProgressChanged(view, newProgress);
		}
		@Override  
        public void onReceivedTitle(WebView view, String title) {  
            super.onReceivedTitle(view, title);  
            view.getUrl();  
        }
	}  
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Rebinds the bridge for the target host before loading the URL in this WebView. It
			// returns true so the URL is not handed on elsewhere.
			bindJavascriptInterface(view, url);
			view.loadUrl(url);
			pb.setVisibility(View.VISIBLE);
			loadingShow();
			return true;
		}
	        
	    @SuppressLint("SetJavaScriptEnabled")
		@Override
	    public void onPageFinished(WebView view, String url){
	    	view.getSettings().setJavaScriptEnabled(true);  
            super.onPageFinished(view, url);
            addPayClickListner();
            String _topline= view.getTitle();
            // A page title of 1 to 13 characters becomes the banner title. An empty title, or a
            // longer one such as 20 characters, gives the fixed fallback title.
            if(!TextUtils.isEmpty(_topline) && _topline.length() < 14) {
            	 topBannerLeft(PaymentWeb.this, _topline, "0");
            }else {
            	 topBannerLeft(PaymentWeb.this, "特权服务", "0");
            }
	    }
	    
	    @SuppressLint("SetJavaScriptEnabled")
	    @Override
	    public void onPageStarted (WebView view, String url, Bitmap favicon){
	    	view.getSettings().setJavaScriptEnabled(true);  
	    	bindJavascriptInterface(view, url);
	    	super.onPageStarted(view, url, favicon);

	    }
	    
	    @Override
	    public void onReceivedError(WebView view, int errorCode,
		            String description, String failingUrl) {
		            super.onReceivedError(view, errorCode, description, failingUrl);

		}
	}
	
	
	/**
	 * Does nothing when any argument is null. The left button finishes at once for requestCode
	 * "-99", else steps back in WebView history, else returns RESULT_OK with an Intent whose
	 * action is requestCode. This activity always passes "0", so only the last two paths apply.
	 */
	public void topBannerLeft(final Activity main, String title, final String requestCode) {
		if(main == null || title == null || requestCode == null) return;
		TextView left = (TextView) main.findViewById(R.id.top_left);
		TextView right = (TextView) main.findViewById(R.id.top_right);
		if(right != null) right.setVisibility(View.GONE);
		TextView center= (TextView) main.findViewById(R.id.top_center);
		if(center != null) center.setText(title);
		if(left != null) left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(requestCode.equals("-99")){
					finish();
				}
				else if(webView.canGoBack()){
					webView.goBack();
				}
				else {
					main.setResult(Activity.RESULT_OK, new Intent().setAction(requestCode));
		            main.finish();
				}
			}
		});
	        
	}

}
