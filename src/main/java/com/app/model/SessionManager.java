/*
 * Ends the login session: clear asks the running application, if there is one, to log out, and
 * then drops the current user owner.
 */
package com.app.model;

import com.app.MainApplication;
import com.app.main.manager.UsersManager;

/**
 * 登录会话：清除时结束应用的登录状态并去掉当前用户。
 */
public class SessionManager {

	private static SessionManager instance = null;

	public static SessionManager getInstance() {
		if (instance == null)
			instance = new SessionManager();
		return instance;
	}

	public void clear() {
		MainApplication app = MainApplication.getInstance();
		// With no application instance the logout step is skipped, but the owner is still cleared.
		if (app != null)
			app.loginout();
		UsersManager.getInstance().setUserOwner(null);
	}
}
