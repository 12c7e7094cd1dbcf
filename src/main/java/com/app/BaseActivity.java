/*
 * Base activity for main screens. It registers through AppManager.addActivityMain before
 * super.onCreate, holds the application's current-activity slot while resumed, and reports resume
 * and pause to MobclickAgent. It loads ad HTML through the same getData and ActivityWebExpand
 * path.
 */
package com.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.app.main.manager.AppManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.umeng.analytics.MobclickAgent;
import com.lanbetia.main.OnGetDataComplete;

/**
 *
 * 界面基础类，处理公共事件
 *
 */
public class BaseActivity extends Activity {
	
	protected Context context;
	ActivityWebExpand awe;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().addActivityMain(BaseActivity.this);
		super.onCreate(savedInstanceState);
		context=this;
		awe= new ActivityWebExpand(BaseActivity.this);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shows a prompt through Show.showClose. Every key returns false without
		// calling super.onKeyDown, so the Activity's own key handling is not run here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Show.showClose(BaseActivity.this, "再按一次退出程序");
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MainApplication.getInstance().setCurrentActivity(this);
		MobclickAgent.onResume(this);
	}
	
	@Override 
	protected void onPause() {
		// The slot is released before super.onPause and before the analytics call.
		clearReferences();
		super.onPause();
		MobclickAgent.onPause(this);
	}
 
	@Override
	protected void onDestroy() {
		clearReferences();
		super.onDestroy();
	}
 
	/**
	 * Clears the slot only while it still points at this activity. A late onPause or onDestroy
	 * therefore leaves alone an activity that another onResume has since recorded.
	 */
	private void clearReferences() {
		Activity currActivity = MainApplication.getInstance()
				.getCurrentActivity();
		if (currActivity != null && currActivity.equals(this))
			MainApplication.getInstance().setCurrentActivity(null);
	}
	
	
}
