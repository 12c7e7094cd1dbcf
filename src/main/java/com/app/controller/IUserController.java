package com.app.controller;

import com.app.model.protocol.PaymentWX;
import com.app.model.protocol.PaymentsP;

/**
 * 用户相关的服务器请求。
 */
public interface IUserController {

	/** 订单的微信支付参数 */
	void getPaymentWX(String orderId, String payType, RequestDataCallback<PaymentWX> callback);

	/** 订单的计费信息 */
	void getPayments(String orderId, String payType, RequestDataCallback<PaymentsP> callback);
}
