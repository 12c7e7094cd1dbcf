/*
 * Builds the requests behind the match cards and the match score. Each public method fills
 * RequestParams, sends them through HttpClientUtil, and passes a handler made by handler() that
 * turns the JSON reply into the named protocol class. Results come back only through the
 * ResponseCallback, never as return values; getProvinceUsers also reports whether a request was
 * sent at all. getCurrentUser is the one method that makes no request: it reads the logged-in
 * owner from UsersManager.
 */
package com.app.controller;

import android.text.TextUtils;

import com.app.main.manager.UsersManager;
import com.app.model.protocol.GreetP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.UsersP;
import com.app.model.protocol.Yf_InvateQuetionP;
import com.app.model.protocol.Yf_YuanFensP;
import com.app.util.net.HttpClientUtil;
import com.google.gson.Gson;
import com.lanbetia.model.ModeUser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 缘分卡片、般配度用到的服务器请求：经 HttpClientUtil 发到 Constants 设定的服务器，回复用 Gson 解析。
 */
public class DataService {

	private static final int PER_PAGE = 10;
	private static final String API_YUANFENS = "/api/yuanfens";// 般配度
	private static final String API_YUANFENS_INVITE = "/api/yuanfens/invite";// 邀请回答
	private static final String API_YUANFENS_ANSWER = "/api/yuanfens/answer";// 回答问题

	/** 当前登录的用户(UsersManager 的 owner)；未登录时各项为空 */
	public UserDetailP getCurrentUser() {
		ModeUser owner = UsersManager.getInstance().getUserOwner();
		return owner == null ? new UserDetailP() : new UserDetailP(owner.getUid(), owner.getNickname(), owner.getAvatar(), owner.getSex());
	}

	/** 下一批用户：接着 last 的下一页，翻过最后一页从第一页再来；province 为空时不限省份 */
	public void getUsers(UsersP last, String province, ResponseCallback<UsersP> callback) {
		// The page wraps around. With no previous batch, or when current_page has reached
		// total_pages, it starts again at 1; otherwise it moves one page on. For example, current
		// 3 of 5 gives 4, current 5 of 5 gives 1, and a total of 0 also gives 1.
		int page = last == null || last.getCurrent_page() >= last.getTotal_pages() ? 1 : last.getCurrent_page() + 1;
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		params.put("per_page", String.valueOf(PER_PAGE));
		if (!TextUtils.isEmpty(province))
			params.put("province", province);
		HttpClientUtil.search("", params, handler(UsersP.class, callback));
	}

	/** 按省份取第一批用户；province 为空时不发请求，返回 false */
	public boolean getProvinceUsers(String province, ResponseCallback<UsersP> callback) {
		if (TextUtils.isEmpty(province))
			return false;
		getUsers(null, province, callback);
		return true;
	}

	/** 向 uid 打招呼，src 为来源 */
	public void greet(String uid, String src, ResponseCallback<GreetP> callback) {
		RequestParams params = new RequestParams();
		params.put("uids", uid);
		params.put("src", src);
		HttpClientUtil.batchring(params, handler(GreetP.class, callback));
	}

	/** 和 uid 之间的缘分问题与般配度(qid 为空时取全部) */
	public void getYuanfenResult(String uid, String qid, ResponseCallback<Yf_YuanFensP> callback) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		// Only null leaves qid out; an empty string is still sent as an empty qid parameter.
		if (qid != null)
			params.put("qid", qid);
		HttpClientUtil.get3(API_YUANFENS, params, handler(Yf_YuanFensP.class, callback));
	}

	/** 邀请 uid 回答我的问题 */
	public void getInviteQuestions(String uid, ResponseCallback<Yf_InvateQuetionP> callback) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		HttpClientUtil.post3(API_YUANFENS_INVITE, params, handler(Yf_InvateQuetionP.class, callback));
	}

	/** 回答问题 qid，选第 answer 项；回复带上回答后的般配度 */
	public void answerQuestion(String qid, int answer, ResponseCallback<Yf_YuanFensP> callback) {
		RequestParams params = new RequestParams();
		params.put("qid", qid);
		params.put("answer", String.valueOf(answer));
		HttpClientUtil.post3(API_YUANFENS_ANSWER, params, handler(Yf_YuanFensP.class, callback));
	}

	/**
	 * Every request in this class uses this handler: the body is read as UTF-8 JSON into type with
	 * a fresh Gson, and each handler callback calls the ResponseCallback once, with null when the
	 * body cannot be decoded or parsed.
	 */
	private static <T> AsyncHttpResponseHandler handler(final Class<T> type, final ResponseCallback<T> callback) {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				T obj = null;
				try {
					// Any exception here leaves obj null, including the one new String throws for
					// a null body on the failure path; Gson also returns null for an empty body.
					obj = new Gson().fromJson(new String(responseBody, "UTF-8"), type);
				} catch (Exception e) {
				}
				callback.onResult(obj);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				onSuccess(statusCode, headers, responseBody);// an error reply carries error_reason too
			}
		};
	}
}
