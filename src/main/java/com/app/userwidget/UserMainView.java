/*
 * Extends the host actions with what a presenter may ask of the profile view: show user data,
 * messages and errors, a VIP purchase prompt and the follower list.
 */
package com.app.userwidget;

import com.app.model.protocol.UserDetailP;

public interface UserMainView extends UserMainActions
{

    /**
     * 显示用户信息
     */
    public void showUserInfo(UserDetailP currUser);

    public void showMessage(String msg);

    public void showError(String msg);

    void showBuyVipDialog();

    // 打开粉丝界面
    void openFollowList();
}
