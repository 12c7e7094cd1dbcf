/*
 * Abstract task whose start method is called to enter the application.
 */
package com.app.model;

/**
 * 启动画面结束后进入应用的任务。
 */
public abstract class StartupTask {

	public abstract void start();
}
