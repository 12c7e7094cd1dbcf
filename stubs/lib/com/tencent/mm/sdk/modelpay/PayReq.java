/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves. Only the
 * members this app calls.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;

	@Override
	public boolean checkArgs() {
		return appId != null && partnerId != null && prepayId != null && nonceStr != null && timeStamp != null
				&& packageValue != null && sign != null;
	}
}
