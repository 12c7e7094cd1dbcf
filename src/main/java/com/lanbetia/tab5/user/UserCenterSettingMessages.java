/*
 * Shows a do-not-disturb settings screen whose six switches mirror boolean flags kept in the
 * "message_status" SPManager store. init binds the switches, reveals the distance and helper rows
 * only for an owner whose sex is 0, restores each switch from its stored flag, and then attaches
 * listeners through the two-argument clickSwitchButton. Those listeners refuse to turn a filter on
 * until the owner has passed the required checks; otherwise they show a message and uncheck the
 * switch, and they write accepted states straight to the store. saveData writes every switch back
 * again when the back or save button in the top banner is tapped.
 */
package com.lanbetia.tab5.user;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.BaseActivityChild;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.service.push.SPManager;
import com.app.widget.expansion.SwitchButton;
import com.norravio.main.R;
import com.lanbetia.model.ModeUser;

public class UserCenterSettingMessages extends BaseActivityChild{
    ScrollView _scrollview_main;
    /**
     * Read from the launching intent's extras and handed to AppGlobal.transferBack by the back
     * button; it stays null when no extras were passed.
     */
    String actionid;
    LinearLayout layout_message_distance;
    LinearLayout layout_message_helper;

    private SwitchButton btn_info;//无资料用户
    private SwitchButton btn_avatar;//无头像用户
    private SwitchButton btn_idcard;//未实名制用户
    private SwitchButton btn_distance;//拦截异地用户
    private SwitchButton btn_push;//接受推送消息
    private SwitchButton btn_helper;//小助手

    boolean _menuVisibility  = true;
    LinearLayout _menu;
    ModeUser _user = new ModeUser();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_setting_messages);
        // init runs before the extras are read and before topBanner, so the switches exist and
        // hold their restored states before any banner button can call saveData.
        init();
        //接收传值
        Bundle paramBundle = getIntent().getExtras();
        if(null != paramBundle){
            actionid = paramBundle.getString("actionid");
        }
        topBanner("免打扰设置");
    }

    /***
     * 开头按钮选择组建
     * @param sb
     */
    private void clickSwitchButton(final SwitchButton sb){
        // Reacts only to the switch being turned on. It stores true under "status_distance" when
        // identity verification has passed; otherwise it shows a message and unchecks the switch.
        // Turning the switch off writes nothing here.
        if(null != sb){
            sb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(isChecked){
                        if(UsersManager.getInstance().get_userOwner().getidCard_auth_status()) {
                            SPManager pref = SPManager.getInstance(UserCenterSettingMessages.this, "message_status");
                            pref.putBoolean("status_distance", sb.isChecked());
                        }else{
                            Show.showMessages(UserCenterSettingMessages.this, "拦截异地消息需通过身份验证才能生效");
                            sb.setChecked(false);
                        }
                    }
                }
            });
        }
    }

    /***
     * 开头按钮选择组建
     *
     * @param sb
     * @param i
     *
     */
    private void clickSwitchButton(final SwitchButton sb,final int i){
        // i selects the stored key and the checks. 1 (info) needs avatar_auth == 1. 4 (push) needs
        // nothing. 2, 3, 5 and 6 (avatar, idcard, distance, helper) need an approved avatar, then
        // a verified mobile, then identity verification. Except for push, only turning a switch on
        // is handled, so a flag stays true in the store until saveData overwrites it.
        if(null != sb){
            sb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (i == 1) {
                        if (isChecked) {
                            if (UsersManager.getInstance().get_userOwner().getAvatar_auth() == 1) {
                                SPManager pref = SPManager.getInstance(UserCenterSettingMessages.this, "message_status");
                                pref.putBoolean("status_info", sb.isChecked());
                            } else {
                                Show.showMessages(UserCenterSettingMessages.this, "亲，上传头像审核通过后，方可拦截无资料用户消息哦");
                                sb.setChecked(false);
                            }
                        }
                    } else if (i == 4) {
                        // Push is written on every change, in both directions, with no
                        // prerequisites.
                        SPManager pref = SPManager.getInstance(UserCenterSettingMessages.this, "message_status");
                        pref.putBoolean("status_push", sb.isChecked());
                    } else {
                        // The checks run in a fixed order, and the first one that fails picks the
                        // message. For example, an owner with an approved avatar and a verified
                        // phone but no identity verification gets the "last step" message, and the
                        // switch reverts.
                        if (isChecked) {
                            if (UsersManager.getInstance().get_userOwner().getAvatar_auth() == 1) {
                                if (UsersManager.getInstance().get_userOwner().getMobile_auth_status()) {
                                    if (UsersManager.getInstance().get_userOwner().getidCard_auth_status()) {
                                        SPManager pref = SPManager.getInstance(UserCenterSettingMessages.this, "message_status");
                                        if (i == 2) {
                                            pref.putBoolean("status_avatar", true);
                                        }
                                        if (i == 3) {
                                            pref.putBoolean("status_idcard", true);
                                        }
                                        if (i == 5) {
                                            pref.putBoolean("status_distance", true);
                                        }
                                        if (i == 6) {
                                            pref.putBoolean("status_helper", true);
                                        }
                                    }else{
                                        Show.showMessages(UserCenterSettingMessages.this, "最后一步，身份认证通过后方可生效哦");
                                        // setChecked(false) fires this listener again with
                                        // isChecked false, which falls through without writing, so
                                        // the stored flag is left as it was.
                                        sb.setChecked(false);
                                    }

                                } else {
                                    Show.showMessages(UserCenterSettingMessages.this, "您当前还没有验证手机，请先验证手机号码");
                                    sb.setChecked(false);
                                }

                            } else {
                                Show.showMessages(UserCenterSettingMessages.this, "亲，上传头像审核通过后，方可进行此操作");
                                sb.setChecked(false);
                            }
                        }
                    }
                }
            });
        }
    }


    private void init(){
        //设置滑动条滚动到首部
        _scrollview_main = (ScrollView)findViewById(R.id.scrollview_main);
        _scrollview_main.smoothScrollTo(0, 20);

        //拦截异地消息
        layout_message_distance= (LinearLayout)findViewById(R.id.settingmessage_stop_distance);
        //小助手内容
        layout_message_helper= (LinearLayout)findViewById(R.id.settingmessage_yuanfen_helper);
        //无资料用户
        btn_info = (SwitchButton)findViewById(R.id.settingmessage_switchbutton_info);
        //无头像用户
        btn_avatar = (SwitchButton)findViewById(R.id.settingmessage_switchbutton_avatar);
        //未实名制用户
        btn_idcard = (SwitchButton)findViewById(R.id.settingmessage_switchbutton_idcard);
        //推送通知
        btn_push = (SwitchButton)findViewById(R.id.settingmessage_switchbutton_push);
        //拦截异地用户
        btn_distance = (SwitchButton)findViewById(R.id.settingmessage_switchbutton_distance);
        //小助手内容
        btn_helper = (SwitchButton)findViewById(R.id.settingmessage_switchbutton_helper);
        //推送通知
        btn_push = (SwitchButton)findViewById(R.id.settingmessage_switchbutton_push);
        //响应switch按钮事件
        clickSwitchButton(btn_push,4);
        // These listeners are attached before the stored states are restored at 179-181, so
        // restoring distance, helper and push runs them. A stored true for distance or helper is
        // checked again against the owner's current verification and turned off if a check fails;
        // restoring push writes the same value back.
        clickSwitchButton(btn_distance,5);
        clickSwitchButton(btn_helper, 6);

        // The distance and helper rows are made visible only when the owner's sex is 0; otherwise
        // they keep the visibility set in the layout.
        if(UsersManager.getInstance().get_userOwner().getSex()==0){
            layout_message_distance.setVisibility(View.VISIBLE);
            layout_message_helper.setVisibility(View.VISIBLE);
        }

        //将以前的数据拿过来显示
        SPManager pref = SPManager.getInstance(UserCenterSettingMessages.this, "message_status");
        btn_info.setChecked(pref.getBoolean("status_info"));
        btn_avatar.setChecked(pref.getBoolean("status_avatar"));
        btn_idcard.setChecked(pref.getBoolean("status_idcard"));
        btn_distance.setChecked(pref.getBoolean("status_distance"));
        btn_helper.setChecked(pref.getBoolean("status_helper"));
        btn_push.setChecked(pref.getBoolean("status_push"));

        // A CompoundButton holds a single checked-change listener, so these calls replace the ones
        // attached above. From here on, every switch runs the two-argument listener with its own
        // index, and later restores no longer bypass the checks for info, avatar and idcard.
        clickSwitchButton(btn_info,1);
        clickSwitchButton(btn_avatar,2);
        clickSwitchButton(btn_idcard,3);
        clickSwitchButton(btn_push,4);
        clickSwitchButton(btn_distance,5);
        clickSwitchButton(btn_helper, 6);
    }

    /**
     * Both banner buttons run saveData before leaving. Left returns through AppGlobal.transferBack
     * with actionid, while right is relabelled as a save button, confirms with a toast and
     * finishes.
     */
    public void topBanner(String topstring) {
        //设置button
        TextView left = (TextView) findViewById(R.id.top_left);
        TextView right =(TextView)findViewById(R.id.top_right);
        if(left!=null){
            left.setVisibility(View.VISIBLE);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    saveData();
                    AppGlobal.getInstance().transferBack(UserCenterSettingMessages.this, actionid);
                }
            });
        }
        if(right != null){
            right.setVisibility(View.VISIBLE);
            right.setText("保存");
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveData();
                    Show.showSuccessToast(UserCenterSettingMessages.this, "状态已保存");
                    finish();
                }
            });
        }
        TextView center = (TextView)findViewById(R.id.top_center);
        if(center != null){
            center.setText(topstring);
        }
    }
    /**
     * Writes the current state of every non-null switch. Distance is stored as true only when the
     * switch is on and identity verification has passed; a checked distance switch for an
     * unverified owner is saved as false.
     */
    private void saveData(){
        SPManager pref = SPManager.getInstance(UserCenterSettingMessages.this, "message_status");
        if(btn_info != null){
            pref.putBoolean("status_info", btn_info.isChecked());
        }
        if(btn_avatar != null){
            pref.putBoolean("status_avatar", btn_avatar.isChecked());
        }
        if(btn_idcard != null){
            pref.putBoolean("status_idcard", btn_idcard.isChecked());
        }
        if(btn_push != null){
            pref.putBoolean("status_push", btn_push.isChecked());
        }
        if(btn_distance != null){
            if(UsersManager.getInstance().get_userOwner().getidCard_auth_status()&&btn_distance.isChecked()) {
                pref.putBoolean("status_distance", btn_distance.isChecked());
            }else{
                pref.putBoolean("status_distance",false);
            }
        }
        if(btn_helper != null){
            pref.putBoolean("status_helper", btn_helper.isChecked());
        }
    }
}
