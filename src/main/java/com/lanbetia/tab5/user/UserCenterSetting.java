/*
 * Settings screen. `init` wires rows and icons to `clickButton`, which maps a code from 1 to 8 to
 * an activity to open or, for 8, a version check on `MainFrame`. The account screen opens only
 * when `UsersManager` has an owner. The logout button in `onCreate` calls
 * `MainApplication.loginout`, finishes activities through `AppManager` and opens `UserLogin`.
 * `initSettingMessageDialog` reads and writes a push on/off flag in SPManager's "push_status"
 * store under key "status".
 */
package com.lanbetia.tab5.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.app.BaseActivityChild;
import com.app.MainApplication;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.AppManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.service.push.SPManager;
import com.app.widget.expansion.SwitchButton;
import com.norravio.main.R;
import com.lanbetia.main.MainFrame;
import com.lanbetia.model.ModeUser;
import com.lanbetia.user.login.UserLogin;

public class UserCenterSetting extends BaseActivityChild {

    ScrollView _scrollview_main;
    String actionid = "0";
    boolean _menuVisibility = true;
    LinearLayout _menu;
    ModeUser mu = new ModeUser();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_setting);
        init();
        AppGlobal.getInstance().topBannerLeft(this, "系统设置", "9");
        Button _loginout = (Button) this.findViewById(R.id.setting_button_loginout);
        _loginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication app = (MainApplication) getApplicationContext();
                app.loginout();
                AppManager.getAppManager().finishAllActivityMain();
                UserCenterSetting.this.startActivity(new Intent(UserCenterSetting.this, UserLogin.class));
            }
        });
    }

    /**
     * Attaches a handler that dispatches on `i` when clicked: 1 `UserCenterSettingCredit`, 2
     * `UserCenterSettingAccount` (needs an owner, otherwise a "please log in" toast), 3
     * `UserCenterSettingMessages`, 4 `UserCenterSettingSecurity`, 5 `UserCenterSettingHelp`, 6
     * `UserCenterAbout`, 7 `UserCenterSettingFeedback`, 8 `getlastVersion(false)`. Any other code
     * does nothing. `i` is captured by the anonymous class, so it must stay effectively final.
     */
    private void clickButton(View iv, int i) {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (i == 1) {
                    UserCenterSetting.this.startActivity(new Intent(UserCenterSetting.this, UserCenterSettingCredit.class));
                } else if (i == 2) {
                    if (UsersManager.getInstance().get_userOwner() != null)
                        UserCenterSetting.this.startActivity(new Intent(UserCenterSetting.this, UserCenterSettingAccount.class));
                    else
                        Show.showSuccessToast(UserCenterSetting.this, "请先登录");
                } else if (i == 3) {
                    UserCenterSetting.this.startActivity(new Intent(UserCenterSetting.this, UserCenterSettingMessages.class));
                } else if (i == 4) {
                    UserCenterSetting.this.startActivity(new Intent(UserCenterSetting.this, UserCenterSettingSecurity.class));
                } else if (i == 5) {
                    UserCenterSetting.this.startActivity(new Intent(UserCenterSetting.this, UserCenterSettingHelp.class));
                } else if (i == 6) {
                    UserCenterSetting.this.startActivity(new Intent(UserCenterSetting.this, UserCenterAbout.class));
                } else if (i == 7) {
                    UserCenterSetting.this.startActivity(new Intent(UserCenterSetting.this, UserCenterSettingFeedback.class));
                } else if (i == 8) {
                    MainFrame.getInstance().getlastVersion(false);
                }

            }
        });
    }


    /**
     * Gives each row and its matching icon the same code, so a tap on either opens the same
     * target. The account, messages and update rows are wired without an icon.
     */
    private void init() {
        _scrollview_main = (ScrollView) findViewById(R.id.scrollview_main);
        _scrollview_main.smoothScrollTo(0, 20);

        ImageView btn_credit = (ImageView) this.findViewById(R.id.setting_imageview_credit);
        ImageView btn_account = (ImageView) this.findViewById(R.id.setting_imageview_account);
        ImageView btn_messages = (ImageView) this.findViewById(R.id.setting_imageview_messages);
        ImageView btn_security = (ImageView) this.findViewById(R.id.setting_imageview_security);
        ImageView btn_help = (ImageView) this.findViewById(R.id.setting_imageview_help);
        ImageView btn_about = (ImageView) this.findViewById(R.id.setting_imageview_about);
        ImageView btn_feedback = (ImageView) this.findViewById(R.id.setting_imageview_feedback);

        LinearLayout _credit = (LinearLayout) this.findViewById(R.id.setting_layout_credit);
        LinearLayout _account = (LinearLayout) this.findViewById(R.id.setting_layout_account);
        final LinearLayout _message = (LinearLayout) this.findViewById(R.id.setting_layout_messages);
        _message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSettingMessageDialog();

            }
        });
        LinearLayout _security = (LinearLayout) this.findViewById(R.id.setting_layout_security);
        LinearLayout _help = (LinearLayout) this.findViewById(R.id.setting_layout_help);
        LinearLayout _about = (LinearLayout) this.findViewById(R.id.setting_layout_about);
        LinearLayout _feedback = (LinearLayout) this.findViewById(R.id.setting_layout_feedback);
        LinearLayout _update = (LinearLayout) this.findViewById(R.id.setting_layout_update);

        clickButton(btn_credit, 1);
        clickButton(btn_security, 4);
        clickButton(btn_help, 5);
        clickButton(btn_about, 6);
        clickButton(btn_feedback, 7);

        clickButton(_credit, 1);
        clickButton(_account, 2);
        clickButton(_message, 3);
        clickButton(_security, 4);
        clickButton(_help, 5);
        clickButton(_about, 6);
        clickButton(_feedback, 7);
        clickButton(_update, 8);

        // The feedback row is hidden after wiring, so its listener is already in place if the row
        // is made visible later.
        if (_feedback != null) {
            _feedback.setVisibility(View.GONE);
        }

    }

    /**
     * 初始消息设置dialog
     */
    public void initSettingMessageDialog() {
        final Dialog dialog = new Dialog(UserCenterSetting.this, R.style.dialog);
        dialog.setContentView(R.layout.push_messagesetting_dialog);
        dialog.show();
        final SwitchButton sb = (SwitchButton) dialog.findViewById(R.id.settingmessage_dialog_switch_btn);
        // `getBoolean("status")` supplies the initial switch state; what it returns for a missing
        // key depends on `SPManager`.
        SPManager spManager = SPManager.getInstance(UserCenterSetting.this, "push_status");
        sb.setChecked(spManager.getBoolean("status"));
        Button submit = (Button) dialog.findViewById(R.id.settingmessage_dialog_submit);
        dialog.setCancelable(false);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPManager spManager = SPManager.getInstance(UserCenterSetting.this, "push_status");
                spManager.putBoolean("status", sb.isChecked());
                dialog.cancel();
            }
        });
    }


}
