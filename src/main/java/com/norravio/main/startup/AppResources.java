/*
 * Startup step that chooses the first screen by whether UsersManager has a uid, opens it, and then
 * finishes the activity that was current before, which is the splash.
 */
package com.norravio.main.startup;

import android.app.Activity;

import com.app.main.manager.UsersManager;
import com.app.model.AppContextHolder;
import com.app.model.StartupTask;
import com.lanbetia.main.MainFrame;
import com.lanbetia.user.login.UserLogin;

/**
 * 启动画面之后进入应用：已登录进主界面，否则进登录界面，并关掉启动画面。
 */
public class AppResources extends StartupTask {

	@Override
	public void start() {
		// Read before openActivity, so the activity finished below is the one showing now.
		Activity splash = AppContextHolder.get().getCurrentActivity();
		Class<?> home = UsersManager.getInstance().getUid() != null ? MainFrame.class : UserLogin.class;
		AppContextHolder.get().openActivity(home, null, false, -1);
		if (splash != null)
			splash.finish();
	}
}
