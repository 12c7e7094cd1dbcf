/*
 * Fetches push messages from the server and sorts them into ServicePushInfo's two queues.
 * getPushData is gated by a loading flag and by ServicePushInfo.NEXT_TIME. The async reply is
 * parsed into PushResult, and if its error isn't negative, onPushData stores the next allowed time
 * in memory and in the nexttime preferences file, then queues each item by type.
 */
package com.app.service.push;

import android.content.Context;

import com.app.main.manager.Logg;
import com.app.main.manager.UsersManager;
import com.app.util.net.HttpClientUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanbetia.model.ModePushItem;

import java.util.LinkedList;

import org.apache.http.Header;

/**
 * 从服务器（Constants.API_PUSH）取推送消息，分到 ServicePushInfo 的两个队列里。
 * 回复为 {"error":0,"error_reason":"","next_time":秒,"list":[ModePushItem...]}，
 * next_time 之前不再请求。
 */
public class PushDataManager {

	private static PushDataManager instance;
	private Context context;
	private boolean loading = false;

	private PushDataManager(Context context) {
		// Keeps the application context, so the singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized PushDataManager getInstance(Context context) {
		if (instance == null) {
			instance = new PushDataManager(context);
		}
		return instance;
	}

	/** 服务器的推送回复 */
	private static class PushResult {
		int error;
		String error_reason;
		long next_time;
		LinkedList<ModePushItem> list;
	}

	public void getPushData() {
		// Seconds, to compare against NEXT_TIME.
		long now = System.currentTimeMillis() / 1000;
		// A NEXT_TIME of 0 or -1 never blocks; with NEXT_TIME 1000, a call at now 999 returns and
		// a call at 1000 sends the request.
		if (loading || (ServicePushInfo.NEXT_TIME > 0 && now < ServicePushInfo.NEXT_TIME)) {
			return;
		}
		// Set before sending so that overlapping calls return early; every outcome below clears
		// it, or no later fetch could start.
		loading = true;
		RequestParams params = new RequestParams();
		String uid = UsersManager.getInstance().getUid();
		// With no logged-in user the request goes out without a uid.
		if (uid != null)
			params.put("uid", uid);
		try {
			HttpClientUtil.getpush(params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					loading = false;
					try {
						PushResult result = new Gson().fromJson(new String(responseBody), PushResult.class);
						// A negative error drops the reply, but loading was already cleared, so
						// the next call can retry.
						if (result != null && result.error >= 0) {
							onPushData(result);
						}
					} catch (Exception e) {
						Logg.i("", "---push流程--- 解析失败 " + e.getMessage());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					loading = false;
				}
			});
		} catch (Exception e) {
			loading = false;
		}
	}

	private void onPushData(PushResult result) {
		// A zero or missing next_time leaves the earlier limit in place.
		if (result.next_time > 0) {
			ServicePushInfo.NEXT_TIME = result.next_time;
			SPManager.getInstance(context, "nexttime").putString("time", String.valueOf(result.next_time));
		}
		if (result.list == null)
			return;
		for (ModePushItem item : result.list) {
			if (item == null)
				continue;
			// Type 0 goes to the notification queue; every other type goes to the desktop queue.
			// Items are appended, and nothing here clears either queue.
			if (item.getType() == 0) {
				ServicePushInfo.listNotification.add(item);
			} else {
				ServicePushInfo.listDesktopPush.add(item);
			}
		}
		Logg.i("", "---push流程--- 通知 " + ServicePushInfo.listNotification.size()
				+ " 开屏 " + ServicePushInfo.listDesktopPush.size());
	}
}
