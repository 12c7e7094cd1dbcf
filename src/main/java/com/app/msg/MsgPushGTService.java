package com.app.msg;

import com.igexin.sdk.PushService;

/**
 * 推送 SDK 的服务，应用在启动时开启(AppConfig.enablePush)。
 */
public class MsgPushGTService extends PushService {
}
