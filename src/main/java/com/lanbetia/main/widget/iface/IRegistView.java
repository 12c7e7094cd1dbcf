/*
 * Actions the registration widget performs itself. checked receives the chosen gender code.
 */
package com.lanbetia.main.widget.iface;

/**
 * 注册控件(RegistWidgetView)自身的操作：选地区、选生日、选性别、完成。
 */
public interface IRegistView {
	void submit();

	void chooseArea();

	void chooseBirthday();

	/**
	 * @param id 性别：1 男，0 女
	 */
	void checked(int id);
}
