/*
 * Plain holder for four billing strings; callers fill them through setters and read them back, and
 * nothing here validates or combines them.
 */
package com.app.mmpay;

/**
 * 一次渠道计费的参数：应用号、密钥、计费代码和附带数据。
 */
public class MMPay {
	private String appId;
	private String appKey;
	private String payCode;
	private String extraData;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getPayCode() {
		return payCode;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
}
