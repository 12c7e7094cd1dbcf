/*
 * Background service that polls the server for notifications while a user is logged in. Each start
 * command reschedules one Runnable that checks at once and then re-posts itself every five minutes
 * on the Handler; onDestroy cancels it. Parsed items of type 5 or 3 that name a user go to
 * Receiver.send once per notify number.
 */
package com.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.app.main.manager.UsersManager;
import com.app.receiver.Receiver;
import com.app.util.net.HttpClientUtil;
import com.google.gson.Gson;
import com.lanbetia.model.ModeNotifies;
import com.lanbetia.model.ModeNotifiesItem;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;

/**
 * 消息服务：已登录时每次启动和每 5 分钟向服务器取一次通知，把还没送过的新信件、招呼交给应用的
 * 消息接收者(Receiver)。
 */
public class MessageService extends Service {

	/**
	 * 5 * 60 * 1000 = 300000 ms, five minutes.
	 */
	private static final long INTERVAL = 5 * 60 * 1000;
	private final Handler handler = new Handler();
	private final Set<String> sent = new HashSet<String>();
	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			checkMessages();
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing first keeps a repeated start command from running two polling chains.
		handler.removeCallbacks(check);
		handler.post(check);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	private void checkMessages() {
		// Without a uid the check is skipped, but the Runnable still reschedules, so polling
		// resumes once a user logs in.
		if (UsersManager.getInstance().getUid() == null)
			return;
		HttpClientUtil.noifies(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ModeNotifies notifies = null;
				try {
					notifies = new Gson().fromJson(new String(responseBody, "UTF-8"), ModeNotifies.class);
				} catch (Exception e) {
				}
				if (notifies == null || notifies.getMessage_groups() == null)
					return;
				for (ModeNotifiesItem item : notifies.getMessage_groups()) {
					// sent.add returns false for a notify number already seen, so an item that
					// shows up again on a later poll isn't sent twice; the set lasts only as long
					// as this service object.
					if ((item.getType() == 5 || item.getType() == 3) && item.getUid() != null
							&& sent.add(item.getNotify_no()))
						Receiver.send(MessageService.this, item);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
}
