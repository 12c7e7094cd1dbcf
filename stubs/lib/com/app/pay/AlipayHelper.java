/*
 * Stand-in for the Alipay payment helper and the Alipay SDK behind it, which no package registry
 * serves. Only the members this app calls. It fetches the order's payment from the server as the
 * helper does, then pays nothing: the payment always ends "not paid" (Alipay's result 6001).
 */
package com.app.pay;

import android.widget.Toast;

import com.app.controller.ControllerFactory;
import com.app.controller.RequestDataCallback;
import com.app.model.protocol.PaymentsP;
import com.app.ui.BaseActivity;

public class AlipayHelper {

	private static AlipayHelper instance = null;

	public static AlipayHelper getInstance() {
		if (instance == null)
			instance = new AlipayHelper();
		return instance;
	}

	public boolean startPay(final BaseActivity activity, String payType, String orderId) {
		activity.showProgress("正在提交支付宝支付…", true);
		ControllerFactory.getUserController().getPayments(orderId, payType, new RequestDataCallback<PaymentsP>() {
			@Override
			public void dataCallback(PaymentsP obj) {
				activity.hideProgress();
				String result = obj == null ? "支付宝支付失败" : obj.getError() != 0 ? obj.getError_reason() : "支付宝支付未完成(6001)";
				Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
			}
		});
		return true;
	}
}
