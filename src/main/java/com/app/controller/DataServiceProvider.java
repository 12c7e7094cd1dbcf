/*
 * Keeps one shared DataService, created on first request and returned by both static getters, plus
 * a lazily created provider instance that stores a StartupTask.
 */
package com.app.controller;

import com.app.model.StartupTask;

/**
 * 数据服务(DataService)的入口，也持有正在进行的启动任务。
 */
public class DataServiceProvider {

	private static DataServiceProvider instance = null;
	private static DataService dataService = null;
	private StartupTask startupTask;

	public static DataServiceProvider getInstance() {
		if (instance == null)
			instance = new DataServiceProvider();
		return instance;
	}

	public static DataService getDataService() {
		if (dataService == null)
			dataService = new DataService();
		return dataService;
	}

	/** 当前用户也由数据服务给出 */
	public static DataService getUserProvider() {
		return getDataService();
	}

	public void setStartupTask(StartupTask startupTask) {
		this.startupTask = startupTask;
	}
}
