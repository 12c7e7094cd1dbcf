/*
 * Base class for navigation. Subclasses supply every to* screen jump, logout, push handling and
 * the four payment launchers. This class routes a payment by its type and offers three helpers,
 * each of which builds an Intent on the context from AppContextHolder and starts it through the
 * same holder. The helpers differ only in their extras: a form under "form", a uid under "uid"
 * together with the chat target in UsersManager, or a URL under "actionid".
 */
package com.app.controller.router;

import android.content.Intent;

import com.app.main.manager.UsersManager;
import com.app.model.AppContextHolder;
import com.app.model.form.InviteForm;
import com.app.model.form.LikeForm;
import com.app.model.protocol.bean.PushB;
import com.lanbetia.model.ModeMessageUser;

/**
 * 界面跳转的入口：各 to* 由应用的路由(AppRouter)指到自己的界面；startPay 按支付方式选支付。
 */
public abstract class BaseRouter {

	public abstract void toRegister();

	public abstract void toForgetPassword();

	public abstract void toAbout();

	public abstract void toUserPhoto();

	public abstract void toUploadAvatar();

	public abstract void toUserInfo();

	public abstract void toChangeNickname();

	public abstract void toMonologue();

	public abstract void toCondition();

	public abstract void toFeedback();

	public abstract void toHelp();

	public abstract void toPay();

	public abstract void toVip();

	public abstract void toRecharge();

	public abstract void toUserDetails(String uid);

	public abstract void toDetails(LikeForm form);

	public abstract void toChat(LikeForm form);

	public abstract void toCheckId();

	public abstract void toNearby();

	public abstract void toSearch();

	public abstract void toAlbum();

	public abstract void toFirstTab();

	public abstract void toSecondTab();

	public abstract void toThirdTab();

	public abstract void toFourthTab();

	public abstract void toVisitors();

	public abstract void toLookedMe();

	public abstract void toBindPhone();

	public abstract void toRebindPhone();

	public abstract void toInvite();

	public abstract void toWeb(String url);

	public abstract void toSetting();

	public abstract void toCredit();

	public abstract void toConcerned();

	public abstract void toMyConcerned();

	public abstract void toGreetMessage();

	public abstract void toNotice();

	public abstract void toUpgrade();

	public abstract void toShare();

	public abstract void toMain();

	public abstract void toYfSplash();

	public abstract void logout();

	public abstract void handlePush(PushB pushB);

	public abstract boolean startAliPay(String payType, String orderId);

	public abstract boolean startWeixinH5Pay(String payType, String orderId);

	protected abstract boolean startWeixinPay(String payType, String orderId);

	protected abstract boolean startChannelPay(String payType, String orderId);

	/**
	 * 支付一笔订单：payType 是 AppConfig.payTypes 里的一种，alipay_* 走支付宝，weixin 走微信，
	 * weixin_h5 走微信网页，其余走渠道支付。
	 */
	public boolean startPay(String payType, String orderId) {
		// The checks run in this order: any type that begins with alipay goes to Alipay, then the
		// exact strings weixin and weixin_h5 are matched, and everything else falls through to
		// channel pay, so weixin_app becomes channel pay. payType must not be null.
		if (payType.startsWith("alipay"))
			return startAliPay(payType, orderId);
		if (payType.equals("weixin"))
			return startWeixinPay(payType, orderId);
		if (payType.equals("weixin_h5"))
			return startWeixinH5Pay(payType, orderId);
		return startChannelPay(payType, orderId);
	}

	/**
	 * Every helper below goes through this holder, both for the launch context and for
	 * startIntent.
	 */
	public AppContextHolder getActivityController() {
		return AppContextHolder.get();
	}

	/** 打开 cls，有表单时以 "form" 带上 */
	protected void goPage(Class<?> cls, InviteForm form) {
		Intent intent = new Intent(getActivityController().getContext(), cls);
		// A null form just opens cls with no extra.
		if (form != null)
			intent.putExtra("form", form);
		getActivityController().startIntent(intent);
	}

	/**
	 * 打开关于某个用户的界面：本程序的资料、私信界面从 "uid" 取用户，私信界面另从
	 * UsersManager 的私信对象取。
	 */
	protected void goPageWithForm(Class<?> cls, LikeForm form) {
		// The chat target in UsersManager is replaced before the screen starts, so it is already
		// in place when that screen reads it; form must not be null.
		ModeMessageUser chatter = new ModeMessageUser();
		chatter.setUid(form.getUid());
		UsersManager.getInstance().set_userChatter(chatter);
		Intent intent = new Intent(getActivityController().getContext(), cls);
		intent.putExtra("uid", form.getUid());
		getActivityController().startIntent(intent);
	}

	/** 打开网页界面：本程序的网页界面从 "actionid" 取地址 */
	protected void goPageWithUrl(Class<?> cls, String url) {
		Intent intent = new Intent(getActivityController().getContext(), cls);
		intent.putExtra("actionid", url);
		getActivityController().startIntent(intent);
	}
}
