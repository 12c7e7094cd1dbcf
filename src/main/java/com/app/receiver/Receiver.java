/*
 * Turns new-message broadcasts into system notifications. send packs a notification item into an
 * ACTION broadcast limited to this package. onReceive unpacks it, picks the subclass's chat or
 * details screen by type, stores the chat partner for the chat screen and posts a notification
 * whose tap opens that screen. Subclasses supply only the two screen classes.
 */
package com.app.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.app.main.manager.UsersManager;
import com.app.model.AppContextHolder;
import com.lanbetia.model.ModeMessageUser;
import com.lanbetia.model.ModeNotifiesItem;

/**
 * 新消息的接收者：每条消息发一个通知，点开后信件(type "text")进私信界面，其余进对方资料界面。
 * 两个界面由应用的子类给出。消息由 send 以广播 ACTION 送来。
 */
public abstract class Receiver extends BroadcastReceiver {

	public static final String ACTION = "com.app.receiver.MESSAGE";
	private static final String CHANNEL = "message";

	public abstract Class<?> getChatClass();

	public abstract Class<?> getDetailsClass();

	/** 把一条新消息(通知项：5 信件，3 招呼)交给应用的消息接收者 */
	public static void send(Context ctx, ModeNotifiesItem item) {
		// setPackage keeps the broadcast inside this app.
		Intent intent = new Intent(ACTION).setPackage(ctx.getPackageName());
		// Only type 5 maps to text and later opens chat; every other type, 3 included, becomes
		// greet and opens details.
		intent.putExtra("type", item.getType() == 5 ? "text" : "greet");
		intent.putExtra("uid", item.getUid());
		intent.putExtra("nickname", item.getNickname());
		intent.putExtra("avatar", item.getAvatar());
		intent.putExtra("desc", item.getDesc());
		ctx.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String uid = intent.getStringExtra("uid");
		if (uid == null)
			return;
		boolean chat = "text".equals(intent.getStringExtra("type"));
		Intent open = new Intent(ctx, chat ? getChatClass() : getDetailsClass());
		open.putExtra("uid", uid);
		// The screen is started from outside any activity, which Android requires NEW_TASK for.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (chat) {
			// 私信界面从 UsersManager 取私信对象
			ModeMessageUser chatter = new ModeMessageUser();
			chatter.setUid(uid);
			chatter.setNickname(intent.getStringExtra("nickname"));
			chatter.setAvatar(intent.getStringExtra("avatar"));
			UsersManager.getInstance().set_userChatter(chatter);
		}
		// The uid hash is used as both request code and notification id, so there is one
		// notification per sender: a later message from the same uid replaces the earlier one, and
		// FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent pi = PendingIntent.getActivity(ctx, uid.hashCode(), open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Notification channels exist from API 26; creating a channel whose id already exists
		// keeps the existing channel, so this can run for every message.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(ctx, CHANNEL);
		} else {
			builder = new Notification.Builder(ctx);
		}
		builder.setSmallIcon(AppContextHolder.get().getAppConfig().launcherIcon)
				.setContentTitle(intent.getStringExtra("nickname")).setContentText(intent.getStringExtra("desc"))
				.setContentIntent(pi).setAutoCancel(true);
		nm.notify(uid.hashCode(), builder.build());
	}
}
