/*
 * Channel billing data the server returns for one order: a payment_id plus the mer_no, app_key and
 * fee_no strings, exposed through getters only.
 */
package com.app.model.protocol;

/**
 * 渠道支付的计费信息：服务器为一笔订单给出。
 */
public class PaymentsP extends BaseProtocol {
	private int payment_id;
	private String mer_no;
	private String app_key;
	private String fee_no;

	public int getPayment_id() {
		return payment_id;
	}

	public String getMer_no() {
		return mer_no;
	}

	public String getApp_key() {
		return app_key;
	}

	public String getFee_no() {
		return fee_no;
	}
}
