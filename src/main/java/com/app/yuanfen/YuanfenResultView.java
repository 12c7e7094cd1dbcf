/*
 * Callbacks a card screen hands to its host for messages, province, empty state, name and greeting
 * results, on top of BaseView's request callbacks.
 */
package com.app.yuanfen;

import com.app.ui.BaseView;

public interface YuanfenResultView extends BaseView{

    public void showInfo(String msg);
    
    public void showWarning(String msg);
    
    public void showProvince(String province);
    
    public void showEmpty();
    
    public void showTip(String tip);
    
    public void showName(String name);

    public void greetSuccess(String msg);

    public void firstGreetSuccess(String msg);
	
}
