/*
 * Base class for list screens. It has the same AppManager registration, current-activity tracking,
 * analytics calls and ad loading as the other base activities. It adds helpers that show or hide a
 * loading bar and a network-error layout in the current content view.
 */
package com.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.app.main.manager.AppManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.norravio.main.R;
import com.umeng.analytics.MobclickAgent;
import com.lanbetia.main.OnGetDataComplete;

/**
 *
 * 列表界面基础类，处理公共事件
 *
 */
public class BaseListActivity extends ListActivity {
	protected Context context;
	ActivityWebExpand awe;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Here context is set before super.onCreate. It is read later by getData and
		// initWebPannel.
		context=this;
		AppManager.getAppManager().addActivityMain(BaseListActivity.this);
		super.onCreate(savedInstanceState);
		awe= new ActivityWebExpand(BaseListActivity.this);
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
	
	/**
	 * Each helper looks its view up again and does nothing when the current layout lacks that id,
	 * so subclasses can call them whatever layout they use.
	 */
	public void setProgressBarHide(){
		ProgressBar progressBar1=(ProgressBar) findViewById(R.id.progressBar1);
		if (progressBar1 != null) {
			progressBar1.setVisibility(View.GONE);
		}
	}
	public void setProgressBarShow(){
		ProgressBar progressBar1=(ProgressBar) findViewById(R.id.progressBar1);
		if (progressBar1 != null) {
			progressBar1.setVisibility(View.VISIBLE);
		}
	}
	public void setErrorProgressBarHide(){
		// The error view is cast to LinearLayout, so a layout that uses another view type for this
		// id throws ClassCastException here.
		LinearLayout progressBar1=(LinearLayout) findViewById(R.id.progress_network_error);
		if (progressBar1 != null) {
			progressBar1.setVisibility(View.GONE);
		}
	}
	public void setErrorProgressBarShow(){
		LinearLayout progressBar1=(LinearLayout) findViewById(R.id.progress_network_error);
		if (progressBar1 != null) {
			progressBar1.setVisibility(View.VISIBLE);
		}
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Show.showClose(BaseListActivity.this, "再按一次退出程序");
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
	 * Clears the slot only while it still points at this activity, so it never clears an activity
	 * resumed after this one.
	 */
	private void clearReferences() {
		Activity currActivity = MainApplication.getInstance()
				.getCurrentActivity();
		if (currActivity != null && currActivity.equals(this))
			MainApplication.getInstance().setCurrentActivity(null);
	}
}
