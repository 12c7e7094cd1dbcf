/*
 * Contract for app-wide access to the foreground Activity, the configuration, temporary key-value
 * data and the function router; ControllerFactory gets it from AppContextHolder.
 */
package com.app.controller;

import android.app.Activity;

import com.app.model.AppConfig;
import com.norravio.main.app.MAFunctionRouterImpl;

/**
 * 应用级控制：当前界面、应用配置、临时数据。
 */
public interface IAppController {

	Activity getCurrentActivity();

	AppConfig getAppConfig();

	void setTempData(String key, Object value);

	/** 打开用户资料、网页等功能界面 */
	MAFunctionRouterImpl getFunctionRouter();
}
