/*
 * Web screen that loads the address passed in the actionid extra, falling back to the love-story
 * constant when the extra is missing or empty.
 */
package com.app.main.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.app.BaseWebActivity;
import com.app.util.AppWebConstant;

/**
 * 首页顶部通知(类型 7)打开的网页：地址在 "actionid" 里(AppGlobal.transfer2)，
 * 没有地址时打开爱情故事页；标题用网页自己的标题。
 */
public class WebLoveShow extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("actionid");
		if (TextUtils.isEmpty(url)) {
			url = AppWebConstant.URL_LOVE_SHOW;
		}
		loadPage(url, null);
	}
}
