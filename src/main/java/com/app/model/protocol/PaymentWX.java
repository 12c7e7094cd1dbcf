/*
 * WeChat payment parameters the server returns for one order, exposed through getters only so they
 * can be passed to the payment client.
 */
package com.app.model.protocol;

/**
 * 微信支付参数：服务器为一笔订单给出。
 */
public class PaymentWX extends BaseProtocol {
	private String appid;
	private String partnerid;
	private String prepayid;
	private String noncestr;
	private String timestamp;
	/**
	 * A Java field can't be named with the keyword package, so this one is package_value.
	 */
	private String package_value;
	private String sign;

	public String getAppid() {
		return appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getPackage_value() {
		return package_value;
	}

	public String getSign() {
		return sign;
	}
}
