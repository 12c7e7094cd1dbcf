/*
 * Loads a push message's page from web's URL and title after the base setup, and closes at once
 * when web or its URL is missing.
 */
package com.lanbetia.tab3.messages;

import android.os.Bundle;
import android.text.TextUtils;

import com.app.BaseWebActivity;

/**
 * 推送消息的网页：打开 BaseWebActivity.web 给出的地址和标题(由 PushDialog 设置)。
 */
public class MessagesWeb extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (web == null || TextUtils.isEmpty(web.getUrl())) {
			finish();
			return;
		}
		loadPage(web.getUrl(), web.getTitle());
	}
}
