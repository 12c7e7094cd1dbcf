/*
 * Callbacks a screen implements so request code can report start, finish, failure, lost network
 * and short messages.
 */
package com.app.ui;

/**
 * 界面对请求过程的回应：开始、结束、失败、网络不通，以及提示文字。
 */
public interface BaseView {

	void startRequestData();

	void requestDataFinish();

	void requestDataFail(String msg);

	void netUnable();

	void netUnablePrompt();

	void showToast(String msg);
}
