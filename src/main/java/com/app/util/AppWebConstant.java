/*
 * Holds relative paths of the app's web pages as string constants; most end in a query key such as
 * sid= or code=, or in a bare ?, so a caller appends the value straight after the path.
 */
package com.app.util;

/**
	 * 当前app web url 地址配置
	 */
public class AppWebConstant {
	public final static String URL_APP_StORE = "/appstore";//商店
	public final static String URL_MONTHLY = "/m/products?fee_type=monthly&sid=";//包月
	public final static String URL_BUY_RED_BEAN = "/m/products?fee_type=money&sid=";//购买红豆
	public final static String URL_FEE_MESSAGE_ACTIVITY = "/m/product_groups/list?sid=";//神秘消息|活动
	public final static String URL_VIP = "/m/products?fee_type=vip&sid=";//在线玉照（VIP）
	public final static String URL_AGREEMENT="/m/users/agreement?code=";//使用协议
	public final static String URL_HELP="/m/help_center?";//帮助中心
	public final static String URL_ABOUT_US="/m/about?code=";//关于
	public final static String URL_AVATAR_FAIL_REASON="/m/avatar/fail";//头像审核失败原因
	public final static String URL_SECURITY="/m/security_center?";//账号与安全
	public final static String URL_LOVE_SHOW="/m/love_stories";
	public final static String URL_SETTING_MSG="/m/users/push_config?";//推送设置
	public final static String URL_POWER_ACTIVITY="/m/product_groups/?sid=";//活动
	
	/**
	 * Unlike every other path here, this one has no leading slash.
	 */
	public final static String URL_WAP_SEX="wap/articles";
}
