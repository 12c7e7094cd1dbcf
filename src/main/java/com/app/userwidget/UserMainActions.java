/*
 * Declares the calls a profile widget forwards to its host: picking an avatar, showing a toast,
 * and opening the gift and Hivoice screens.
 */
package com.app.userwidget;

import com.app.c.ResponseCallback;
import com.app.ui.BaseView;

public interface UserMainActions extends BaseView
{
    public void pickAvatar(ResponseCallback<String> callback);
    void showToast(String msg);
    void openGift();
    void openHivoice();
}
