/*
 * Mirror of IConcernedView, implemented by the page hosting the widget.
 */
package com.lanbetia.tab3.messages;

/**
 * 承载 Concernedwidget 的页面(MessagecConcernedActivity)：控件把返回和付费交给它处理。
 */
public interface IConcernedWidgetView {
	void finish();

	void pay();
}
