/*
 * Thin forwarders: each call looks up the router in the current app config and passes the form or
 * URL on unchanged.
 */
package com.norravio.main.app;

import com.app.model.AppContextHolder;
import com.app.model.form.LikeForm;

/**
 * 功能界面的入口：交给应用配置里的路由(AppRouter)打开本程序的资料、网页界面。
 */
public class MAFunctionRouterImpl {

	public void openUserDetail(LikeForm form) {
		AppContextHolder.get().getAppConfig().router.toDetails(form);
	}

	public void openWebView(String url) {
		AppContextHolder.get().getAppConfig().router.toWeb(url);
	}
}
