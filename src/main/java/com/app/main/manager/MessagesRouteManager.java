/*
 * Turns a link string from system messages or web ads into navigation. Full web addresses open the
 * in-app web screen. Other strings are reduced to a screen name plus an optional query and matched
 * against a fixed set of destinations. The span form keeps the link and the activity, so a tap
 * calls urlRoute with them.
 */
package com.app.main.manager;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.app.BaseWebActivity;
import com.app.constants.Constants;
import com.lanbetia.model.ModeUpdateActions;
import com.lanbetia.model.ModeWebParam;
import com.lanbetia.tab3.messages.MessagesWeb;
import com.lanbetia.tab5.user.UpdateAvatar;
import com.lanbetia.tab5.user.UpdateNickName;
import com.lanbetia.tab5.user.UserCenterPhotos;
import com.lanbetia.tab5.user.UserCenterUpdateIdCardAuth;
import com.lanbetia.tab5.user.UserCenterUpdateMobileAuth;
import com.lanbetia.tab5.user.UserCenterUpdateMonologue2;
import com.lanbetia.tab5.user.UserCenterUpdateNew;

/**
 * 系统消息（小红娘）和网页广告里的链接路由。
 * 网页地址（http/https 或 "/m/..." 这类相对路径）在应用内的网页界面打开；
 * 其余是界面名，可带 "app://" 前缀和参数：vip、promotions、avatar、nickname、userinfo、
 * monologue、mobile、idcard、photos、user?uid=。
 */
public class MessagesRouteManager extends ClickableSpan {

	private String url;
	private Activity main;

	public MessagesRouteManager(String url, Activity main) {
		this.url = url;
		this.main = main;
	}

	@Override
	public void onClick(View widget) {
		urlRoute(main, url);
	}

	public static void urlRoute(Activity context, String route) {
		if (context == null || TextUtils.isEmpty(route))
			return;
		route = route.trim();
		Logg.i("", " 路由 route=" + route);
		if (route.startsWith("http://") || route.startsWith("https://")) {
			openWeb(context, route);
			return;
		}
		String name = route;
		if (name.startsWith("app://"))
			name = name.substring("app://".length());
		String query = null;
		int q = name.indexOf('?');
		if (q >= 0) {
			query = name.substring(q + 1);
			name = name.substring(0, q);
		}
		while (name.startsWith("/"))
			name = name.substring(1);
		while (name.endsWith("/"))
			name = name.substring(0, name.length() - 1);

		// Matching is exact. A name with a slash but no match is rebuilt and passed through
		// Constants.FixIP as a server page: for example, /m/a?x=1 is trimmed to name m/a with
		// query x=1 and rebuilt as /m/a?x=1. Any other unknown name does nothing.
		AppGlobal global = AppGlobal.getInstance();
		if (name.equals("vip")) {
			global.jumpVip(context);
		} else if (name.equals("promotions")) {
			global.jumpPromotions(context, 0);
		} else if (name.equals("avatar")) {
			global.jump(context, 105, UpdateAvatar.class);
		} else if (name.equals("nickname")) {
			global.jump(context, 103, UpdateNickName.class);
		} else if (name.equals("userinfo")) {
			ModeUpdateActions actions = new ModeUpdateActions();
			actions.setUpdateType(ModeUpdateActions.UpdateType.ALL);
			// The update actions go into UsersManager before the jump, with every field marked for
			// update.
			UsersManager.getInstance().setUpdateActions(actions);
			global.jump(context, 0, UserCenterUpdateNew.class);
		} else if (name.equals("monologue")) {
			global.jump(context, 0, UserCenterUpdateMonologue2.class);
		} else if (name.equals("mobile")) {
			global.jump(context, 0, UserCenterUpdateMobileAuth.class);
		} else if (name.equals("idcard")) {
			global.jump(context, 0, UserCenterUpdateIdCardAuth.class);
		} else if (name.equals("photos")) {
			global.jump(context, 0, UserCenterPhotos.class);
		} else if (name.equals("user")) {
			// Wraps the query in a parseable URI so that Uri.getQueryParameter can read uid; an
			// empty or missing uid opens nothing.
			String uid = query == null ? null : Uri.parse("app://r?" + query).getQueryParameter("uid");
			if (!TextUtils.isEmpty(uid))
				global.transfer(context, uid);
		} else if (name.contains("/")) {
			// 服务器上的网页
			openWeb(context, Constants.FixIP("/" + name + (query == null ? "" : "?" + query)));
		}
	}

	private static void openWeb(Activity context, String url) {
		ModeWebParam web = new ModeWebParam();
		web.setTitle("");
		web.setUrl(url);
		// The page reaches MessagesWeb through the static BaseWebActivity.web field, so the field
		// has to be set before the jump.
		BaseWebActivity.web = web;
		AppGlobal.getInstance().jump(context, 1003, MessagesWeb.class);
	}
}
