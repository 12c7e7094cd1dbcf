/*
 * Base activity that registers itself with AppManager, holds the application's current-activity
 * slot while resumed, and reports resume and pause to MobclickAgent. Ad loading runs in two steps.
 * initWebPannel asks UsersManager for the ad URL, then getData fetches it. The callback hands the
 * HTML to the ActivityWebExpand helper, which fills the layout's ad WebView.
 */
package com.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.app.main.manager.AppManager;
import com.app.main.manager.UsersManager;
import com.umeng.analytics.MobclickAgent;
import com.lanbetia.main.OnGetDataComplete;

public class AActivity extends Activity {
	
	protected Context context;
	ActivityWebExpand awe;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		AppManager.getAppManager().addActivity(AActivity.this);
		// Built after super.onCreate. It must exist before any getData callback, since the
		// callback calls awe.initWebData.
		awe= new ActivityWebExpand(AActivity.this);
	}
	
	public void getData(String urlString) {
		try {
			UsersManager.getInstance().getAD(urlString,context, new OnGetDataComplete() {

				@Override
				public void onComplete(String result) {
					awe.initWebData(result);
				}
				 
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebPannel(String url) {
		getData(UsersManager.getInstance().getAdUrl(context));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MainApplication.getInstance().setCurrentActivity(this);
		MobclickAgent.onResume(this);
	}
 
	@Override
	protected void onPause() {
		clearReferences();
		super.onPause();
		MobclickAgent.onPause(this);
	}
 
	@Override
	protected void onDestroy() {
		clearReferences();
		super.onDestroy();
	}
 
	private void clearReferences() {
		Activity currActivity = MainApplication.getInstance()
				.getCurrentActivity();
		if (currActivity != null && currActivity.equals(this))
			MainApplication.getInstance().setCurrentActivity(null);
	}
	
}
