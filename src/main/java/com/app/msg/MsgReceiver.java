/*
 * Receives broadcasts from the push SDK and forwards pass-through messages: the payload bytes are
 * decoded as UTF-8 JSON into a notification item, and the item goes on to Receiver.send only when
 * it names a user.
 */
package com.app.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.receiver.Receiver;
import com.google.gson.Gson;
import com.igexin.sdk.PushConsts;
import com.lanbetia.model.ModeNotifiesItem;

/**
 * 推送 SDK 的接收者：一条透传消息(payload 是一个通知项的 JSON)交给应用的消息接收者。
 */
public class MsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Any other SDK command is ignored.
		if (bundle == null || bundle.getInt(PushConsts.CMD_ACTION) != PushConsts.GET_MSG_DATA)
			return;
		byte[] payload = bundle.getByteArray("payload");
		ModeNotifiesItem item = null;
		try {
			// A missing payload or malformed JSON lands in the catch and leaves item null, so
			// nothing is sent.
			item = new Gson().fromJson(new String(payload, "UTF-8"), ModeNotifiesItem.class);
		} catch (Exception e) {
		}
		if (item != null && item.getUid() != null)
			Receiver.send(context, item);
	}
}
