/*
 * Same two calls as IConcernedWidgetView, declared for the widget's own side.
 */
package com.lanbetia.tab3.messages;

/**
 * 关注我的人 控件(Concernedwidget)对外的操作：关闭页面、去开通VIP。
 */
public interface IConcernedView {
	void finish();

	void pay();
}
