/*
 * Adds province selection and greeting-result callbacks, each carrying a server message, to the
 * base view.
 */
package com.app.yuanfen;

import com.app.ui.IView;

public interface IYuanFenWidgetView extends IView {
	public void provinceChanged(String province); 
	public void showSelectProvince();
	public void greetSuccess(String message);
	public void greetFail(String message);
	public void greetFirst(String message);
}
