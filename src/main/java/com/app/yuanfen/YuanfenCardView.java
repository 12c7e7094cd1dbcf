/*
 * Card-swiping screen contract, adding progress, swipe, like and dislike, province, dialog and
 * greeting callbacks to the result view methods it extends; YuanfenWidget implements it.
 */
package com.app.yuanfen;

import android.content.Context;

public interface YuanfenCardView extends YuanfenResultView {

    public void showProgressBar();

    public void refreshCards();

    public void onSwipeRight();

    public void onSwipeLeft();
    
    public void showDialog(String message);
    
    public Context getContext();
    public void showLoading();
    public void hideLoading();

    public void like();

    public void dislike();

    public void setProvince(String province);

    public void onProvinceChanged(String province);

    public void showInfo();

    public void showGenderPrompt();

    public void showGreetSuccess(String msg);

    public void showGreetLimit(String msg);

}
