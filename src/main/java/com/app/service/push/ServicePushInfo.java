package com.app.service.push;

import com.lanbetia.model.ModePushItem;

import java.util.LinkedList;

/**
 * 推送的共享状态：PushDataManager 取到的消息放入两个队列，
 * type 为 0 的进通知栏队列（PushService 到点显示），其余进开屏队列（ScreenBroadCast 弹框）。
 */
public class ServicePushInfo {

	/** 推送服务是否已启动 */
	public static boolean isServiceStarted = false;

	/** 下次可以取推送的时间（秒），-1 表示尚未读取 */
	public static long NEXT_TIME = -1;

	/** 等待显示的通知栏消息 */
	public static LinkedList<ModePushItem> listNotification = new LinkedList<ModePushItem>();

	/** 等待开屏时显示的消息 */
	public static LinkedList<ModePushItem> listDesktopPush = new LinkedList<ModePushItem>();

	/** PushDialog 要显示的那条消息 */
	public static ModePushItem pushitem;
}
