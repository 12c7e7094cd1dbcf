/*
 * Base for secondary screens. Each instance registers with the app manager's main group when
 * created and reports to the analytics agent on resume and pause. While in front, it is recorded
 * as the application's current activity, and the record is cleared on pause or destroy.
 */
package com.app;

import android.app.Activity;
import android.os.Bundle;

import com.app.main.manager.AppManager;
import com.umeng.analytics.MobclickAgent;

/**
 *
 * 二级界面(设置、修改资料等)基础类：与 BaseActivity 一样登记到主界面组(退出登录时一并关闭)，
 * 但返回键按系统默认关闭本界面，不提示退出程序。
 *
 */
public class BaseActivityChild extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().addActivityMain(BaseActivityChild.this);
		super.onCreate(savedInstanceState);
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
		// The equality check matters in onDestroy, which runs after the next screen's onResume has
		// already made itself current; clearing without it would wipe the new screen's entry.
		if (currActivity != null && currActivity.equals(this))
			MainApplication.getInstance().setCurrentActivity(null);
	}
}
