/*
 * Hands out the app's controllers: one user controller, created on first request and reused
 * afterwards, and the app controller taken from AppContextHolder.
 */
package com.app.controller;

import com.app.model.AppContextHolder;

/**
 * 取各个控制器。
 */
public class ControllerFactory {

	private static IUserController userController = null;

	public static IUserController getUserController() {
		if (userController == null)
			userController = new UserController();
		return userController;
	}

	public static IAppController getAppController() {
		return AppContextHolder.get();
	}
}
