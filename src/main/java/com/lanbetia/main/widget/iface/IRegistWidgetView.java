/*
 * The same four actions as IRegistView, but passed from the widget up to its hosting screen.
 */
package com.lanbetia.main.widget.iface;

/**
 * 注册控件(RegistWidgetView)交给所在界面(Regist_Quick)处理的操作。
 */
public interface IRegistWidgetView {
	void submit();

	void chooseArea();

	void chooseBirthday();

	/**
	 * @param id 性别：1 男，0 女
	 */
	void checked(int id);
}
