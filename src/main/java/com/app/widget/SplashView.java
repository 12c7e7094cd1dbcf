/*
 * Callback through which the splash widget tells its screen that display time is over.
 */
package com.app.widget;

import com.app.ui.BaseView;

/**
 * 启动画面的界面：画面放完时收到 onSplashFinished。
 */
public interface SplashView extends BaseView {

	void onSplashFinished();
}
