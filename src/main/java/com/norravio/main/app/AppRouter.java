/*
 * Maps the framework's navigation requests to this app's screens. Most overrides open one activity
 * through goPage with a null InviteForm. The tab methods send an intent for the main action with a
 * zero-based tabIndex extra, and the form methods pass a LikeForm along. Many requests have empty
 * bodies and do nothing. Payment starts use the current activity cast to BaseActivity and return
 * the pay manager's result, except Weixin H5, which always returns false.
 */
package com.norravio.main.app;

import android.content.Intent;

import com.app.controller.router.BaseRouter;
import com.app.model.SessionManager;
import com.app.model.form.InviteForm;
import com.app.model.form.LikeForm;
import com.app.model.protocol.bean.PushB;
import com.app.pay.AlipayHelper;
import com.app.mmpay.MMPayManager;
import com.app.ui.BaseActivity;
import com.app.util.DebugLog;
import com.app.wxpay.WXPayManager;
import com.lanbetia.tab3.messages.MessagesUser;
import com.lanbetia.tab3.messages.MessagecConcernedActivity;
import com.lanbetia.tab2.search.UserDetails;
import com.lanbetia.tab3.messages.MessagesNewGreet;
import com.lanbetia.user.login.UserLogin;
import com.lanbetia.tab5.user.UserCenterVisit;
import com.lanbetia.main.MainFrame;
import com.norravio.main.activity.MyConcernedActivity;
import com.lanbetia.tab5.user.UpdateAvatar;
import com.lanbetia.tab5.user.UserCenterUpdateMobileAuth;
import com.lanbetia.tab5.user.UpdateNickName;
import com.lanbetia.tab5.user.UserCenterUpdateIdCardAuth;
import com.lanbetia.tab5.user.UserCenterRequirement;
import com.lanbetia.tab5.user.UserCenterSettingCredit;
import com.lanbetia.tab5.user.UserCenterUpdateNew;
import com.lanbetia.tab5.user.UserCenterUpdateMonologue2;
import com.lanbetia.tab5.user.UserCenterPhotos;
import com.lanbetia.tab5.user.UserCenterSetting;
import com.app.main.manager.WebLoveShow;

public class AppRouter extends BaseRouter {

    @Override
    public void toRegister() {

    }

    @Override
    public void toForgetPassword() {

    }

    @Override
    public void toAbout() {

    }

    @Override
    public void toUserPhoto() {
        // The cast to InviteForm selects which goPage overload is called for the null argument.
        goPage(UserCenterPhotos.class, (InviteForm) null);
    }

    @Override
    public void toUploadAvatar() {
        goPage(UpdateAvatar.class, (InviteForm) null);
    }

    @Override
    public void toUserInfo() {
        goPage(UserCenterUpdateNew.class, (InviteForm) null);
    }

    @Override
    public void toChangeNickname() {
        goPage(UpdateNickName.class, (InviteForm) null);
    }

    @Override
    public void toMonologue() {
        goPage(UserCenterUpdateMonologue2.class, (InviteForm) null);
    }

    @Override
    public void toCondition() {
        goPage(UserCenterRequirement.class, (InviteForm) null);
    }

    @Override
    public void toFeedback() {

    }

    @Override
    public void toHelp() {

    }

    @Override
    public void toPay() {

    }

    @Override
    public void toVip() {

    }

    @Override
    public void toRecharge() {

    }

    @Override
    public void toUserDetails(String uid) {

    }

    @Override
    public void toDetails(LikeForm form) {

        // Opens UserDetails with the LikeForm, while toUserDetails with a uid does nothing.
        goPageWithForm(UserDetails.class, form);
    }

    @Override
    public void toChat(LikeForm form) {
        // The chat screen receives the same kind of LikeForm as the details screen.
        goPageWithForm(MessagesUser.class, form);
    }

    @Override
    public void toCheckId() {

        goPage(UserCenterUpdateIdCardAuth.class, (InviteForm) null);

    }


    @Override
    public void toNearby() {

    }

    @Override
    public void toSearch() {

    }

    @Override
    public void toAlbum() {

    }

    @Override
    public void toThirdTab() {
        // tabIndex is zero-based: toFirstTab sends 0, toSecondTab sends 1, this sends 2 and
        // toFourthTab sends 3.
        Intent intent = new Intent(getActivityController().getMainAction());
        intent.putExtra("tabIndex", 2);
        getActivityController().startIntent(intent);

    }

    @Override
    public void toFourthTab() {

        Intent intent = new Intent(getActivityController().getMainAction());
        intent.putExtra("tabIndex", 3);
        getActivityController().startIntent(intent);
    }

    @Override
    public void toVisitors() {

    }

    @Override
    public void toLookedMe() {
        goPage(UserCenterVisit.class, (InviteForm) null);
    }

    @Override
    public void toFirstTab() {

        Intent intent = new Intent(getActivityController().getMainAction());
        intent.putExtra("tabIndex", 0);
        getActivityController().startIntent(intent);


    }

    @Override
    public void toSecondTab() {
        Intent intent = new Intent(getActivityController().getMainAction());
        intent.putExtra("tabIndex", 1);
        getActivityController().startIntent(intent);

    }

    @Override
    public void toBindPhone() {
        goPage(UserCenterUpdateMobileAuth.class, (InviteForm) null);
    }

    @Override
    public void toRebindPhone() {

        // Rebinding a phone opens the same UserCenterUpdateMobileAuth screen as binding one.
        goPage(UserCenterUpdateMobileAuth.class, (InviteForm) null);
    }

    @Override
    public void toInvite() {

    }

    @Override
    public void toWeb(String url) {
        // The url is passed unchanged to WebLoveShow.
        goPageWithUrl(WebLoveShow.class, url);
    }

    @Override
    public void toSetting() {

        goPage(UserCenterSetting.class, (InviteForm) null);
    }

    @Override
    public void toCredit() {
        goPage(UserCenterSettingCredit.class, (InviteForm) null);
    }

    @Override
    public void toConcerned() {
        goPage(MessagecConcernedActivity.class, (InviteForm) null);
    }

    @Override
    public void toGreetMessage() {

        goPage(MessagesNewGreet.class, (InviteForm) null);
    }

    @Override
    public void toNotice() {

    }

    @Override
    public void toUpgrade() {

    }

    @Override
    public void logout() {

        // The login screen is opened first, then closeActivities(0) runs, and only after that is
        // the session cleared; the log line records the current time in milliseconds.
        getActivityController().openActivity(UserLogin.class, null, true, -1);
        getActivityController().closeActivities(0);
        SessionManager.getInstance().clear();
        DebugLog.log("Router", System.currentTimeMillis() + "");
    }

    @Override
    public boolean startAliPay(String payType, String orderId) {
        // The cast requires the current activity to be a BaseActivity, and the boolean from
        // AlipayHelper is returned unchanged.
        return AlipayHelper.getInstance().startPay((BaseActivity) getActivityController().getCurrentActivity(), payType, orderId);
    }

    @Override
    protected boolean startChannelPay(String payType, String orderId) {
        // Channel pay goes through MMPayManager with the same cast of the current activity.
        return MMPayManager.getInstance().pay((BaseActivity) getActivityController().getCurrentActivity(), payType, orderId);
    }

    @Override
    public boolean startWeixinH5Pay(String payType, String orderId) {
        // Weixin H5 pay is never started here, so callers always get false.
        return false;
    }

    @Override
    protected boolean startWeixinPay(String payType, String orderId) {
        DebugLog.log("weixinpay", "startWXPay");
        // The log line is written before the WeChat payment is started.
        return WXPayManager.getInstance().pay((BaseActivity) getActivityController().getCurrentActivity(), payType, orderId);
    }

    @Override
    public void toShare() {
    }

    @Override
    public void toMain() {
        // Opens MainFrame with the same arguments that logout uses for the login screen.
        getActivityController().openActivity(MainFrame.class, null, true, -1);
    }

    /**
     * Push payloads are ignored because this method has an empty body.
     */
    @Override
    public void handlePush(PushB pushB) {

    }


    @Override
    public void toMyConcerned() {
        goPage(MyConcernedActivity.class, (InviteForm) null);
    }

    @Override
    public void toYfSplash() {
        // Opens SplashActivity, the same class that MAApplication registers as the launcher.
        goPage(SplashActivity.class, (InviteForm) null);
    }

}
