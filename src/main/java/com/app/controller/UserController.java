/*
 * Fetches an order's billing info or its WeChat payment parameters. Both public methods build a
 * URL from Constants.API_PAYMENT and the order id, then hand off to get(), which sends pay_type
 * and parses the reply with Gson into the requested class.
 */
package com.app.controller;

import com.app.constants.Constants;
import com.app.model.protocol.PaymentWX;
import com.app.model.protocol.PaymentsP;
import com.app.util.net.HttpClientUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * IUserController 的实现：经 HttpClientUtil 发到 Constants 设定的服务器，回复用 Gson 解析。
 */
public class UserController implements IUserController {

	/**
	 * The URL is API_PAYMENT followed by orderId and then /weixin, so order 42 ends in 42/weixin.
	 */
	@Override
	public void getPaymentWX(String orderId, String payType, RequestDataCallback<PaymentWX> callback) {
		get(Constants.API_PAYMENT + orderId + "/weixin", payType, PaymentWX.class, callback);
	}

	@Override
	public void getPayments(String orderId, String payType, RequestDataCallback<PaymentsP> callback) {
		get(Constants.API_PAYMENT + orderId, payType, PaymentsP.class, callback);
	}

	/**
	 * Unlike DataService's handler, a failure never reads the error body: the callback gets null
	 * right away. On success, a decode or parse exception also yields null.
	 */
	private <T> void get(String url, String payType, final Class<T> type, final RequestDataCallback<T> callback) {
		RequestParams params = new RequestParams();
		params.put("pay_type", payType);
		HttpClientUtil.get3(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				T obj = null;
				try {
					obj = new Gson().fromJson(new String(responseBody, "UTF-8"), type);
				} catch (Exception e) {
				}
				callback.dataCallback(obj);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				callback.dataCallback(null);
			}
		});
	}
}
