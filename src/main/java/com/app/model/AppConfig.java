/*
 * Public-field bag of startup settings shared through AppContextHolder, which itself reads only
 * serviceClass, enablePush and pushServiceClass when starting services.
 */
package com.app.model;

import com.app.controller.router.BaseRouter;

/**
 * 应用配置：由应用类(MAApplication)启动时填好，交给 AppContextHolder。
 * encodedSetting 原样保存，不解码、不当地址用；服务器地址取 Constants.get_IP()。
 */
public class AppConfig {
	public String encodedSetting;
	public String appName;
	public String channel;
	/** 支持的支付方式，逗号分隔 */
	public String payTypes;
	/** 本机可用的支付 SDK，逗号分隔(如 "wxpay") */
	public String sdks;
	public Class<?> serviceClass;
	public Class<?> pushServiceClass;
	public Class<?> msgReceiverClass;
	public int launcherIcon;
	public String launcherClassName;
	public Class<?> launcherClass;
	public boolean debug;
	public String appKey;
	public int defaultTab;
	public int invalidId;
	public String messageTypes;
	public BaseRouter router;
	/**
	 * The push service starts only when this is true and pushServiceClass is set.
	 */
	public boolean enablePush;
	public Class<?> detailsActivityClass;
	public Class<?> chatActivityClass;
}
