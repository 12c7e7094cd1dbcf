/*
 * Stand-in for the carrier billing SDK (mm.purchasesdk), which no package registry serves. Only the
 * members this app calls. It bills nothing: init succeeds (100) once app id and key are set, and every
 * order ends with code 401 (not paid), the order's pay code and extra data in the result.
 */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {

	private static Purchase instance = null;
	private String appId, appKey;

	public static Purchase getInstance() {
		if (instance == null)
			instance = new Purchase();
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(appId != null && appKey != null ? 100 : 101);
	}

	public String order(Context context, String payCode, int count, String extra, boolean multi,
			OnPurchaseListener listener) {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", payCode);
		result.put("OrderId", extra);
		listener.onBillingFinish(401, result);
		return null;
	}

	public static String getReason(int code) {
		return code == 401 ? "未支付" : "计费失败(" + code + ")";
	}
}
