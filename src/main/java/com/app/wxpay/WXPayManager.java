/*
 * Drives a WeChat Pay purchase. pay() stores the activity, shows a progress dialog and asks the
 * user controller for signed payment parameters for the given url and pay type. On a good reply it
 * builds a PayReq, initializes the SDK with the returned app id and sends the request. The SDK
 * later reports the outcome through onResp, which hides the progress, shows a toast and, on
 * success, stores "sdk_result" in the app controller's temp data. One shared instance keeps the
 * activity, controller and IWXAPI between these calls, so onResp depends on init having run first.
 */
package com.app.wxpay;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.controller.ControllerFactory;
import com.app.controller.IAppController;
import com.app.controller.RequestDataCallback;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.PaymentWX;
import com.app.ui.BaseActivity;
import com.app.util.MLog;
import com.example.wxpay.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付管理
 */
public class WXPayManager implements IWXAPIEventHandler {
	private IAppController appController = null;
	private static WXPayManager _instance = null;
	private BaseActivity activity = null;
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api ;

	/**
	 * 得到通讯实例
	 * @return
	 */
	public static WXPayManager getInstance() {
		// Creates the instance on the first call and returns the same one afterwards, so state set
		// by pay() is still there when the SDK calls onResp.
		if (_instance == null) {
			_instance = new WXPayManager();
		}
		return _instance;
	}

	/**
	 * 支付
	 * @param activity
	 * @param payType
	 * @param url
	 * @return
	 */
	public boolean pay(BaseActivity activity,String payType,String url){
		// Kept for the progress dialog and the toasts, which the async callback and onResp show
		// later.
		this.activity=activity;
		MLog.e("WXpayManager", "start");
		this.startProcess();
	 	ControllerFactory.getUserController().getPaymentWX(url,payType, new RequestDataCallback<PaymentWX>() {
			@Override
			public void dataCallback(PaymentWX obj) {
				if(obj==null){
					showToast(R.string.wxpay_fail);
				}else{
					if(obj.getError() == BaseProtocol.Error.ErrorNone.getValue()){
			            PayReq req = new PayReq();			           
				        req.appId = obj.getAppid();
				        req.nonceStr = obj.getNoncestr();
				        req.packageValue = obj.getPackage_value();
				        req.sign = obj.getSign();
				        req.partnerId =obj.getPartnerid();
				        req.prepayId = obj.getPrepayid();				       
				        req.timeStamp = obj.getTimestamp();	
				        // The SDK is set up again on every payment with the server's app id, which
				        // replaces api just before sendReq uses it.
				        init(ControllerFactory.getAppController().getCurrentActivity(),obj.getAppid());	
				        req.checkArgs();
				        boolean bb= api.sendReq(req);
				        if(bb){
				        	MLog.e("mx", "send");
				        }
					}else{
						showToast(R.string.wxpay_fail);
					}
				}
			}
		});
	 	// Always true; success or failure is reported later by toasts and onResp, not by this
	 	// value.
	 	return true;
	}
	

	/**
	 * 初始化SDK和数据
	 * @param activity
	 * @param appId
	 */
	public void init(Activity activity, String appId) {
		if (appController == null) {
			appController = ControllerFactory.getAppController();
		}
		api = WXAPIFactory.createWXAPI(activity, null);
		api.registerApp(appId);
		// Passing this as the handler routes the SDK's request and response callbacks to onReq and
		// onResp.
		api.handleIntent(ControllerFactory.getAppController()
				.getCurrentActivity().getIntent(), this);
		// "wxpay" is recorded only when WeChat is installed and reports an API level at or above
		// the constant; for example, sdks "alipay" becomes "alipay,wxpay", and the ",wxpay" check
		// stops it from being appended again.
		if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >=0x22000001){
				if (TextUtils.isEmpty(appController.getAppConfig().sdks)) {
					appController.getAppConfig().sdks = "wxpay";
				} else if (appController.getAppConfig().sdks.indexOf(",wxpay") == -1) {
					appController.getAppConfig().sdks += ",wxpay";
				}
		}
	}

	public void onReq(BaseReq req) {
	}

	public void onResp(BaseResp resp) {
		MLog.e("wxpay", "onResp");
		this.stopProcess();
		if (resp.getType() == 5) {//支付结果
			if (resp.errCode == 0) {//正常返回
				showToast(R.string.wxpay_success);
				// Only a successful result writes this flag; failures leave it unchanged.
				appController.setTempData("sdk_result", "success");
			}else{
				showToast(R.string.wxpay_fail);
			}
		} else {
			showToast(R.string.wxpay_fail);
		}
	}
	
	/**
	 * 开始处理
	 */
	private void startProcess() {
		if (this.activity != null) {
			this.activity.showProgress(activity
					.getString(R.string.wxpay_process), true);
		}
	}
	
	/**
	 * 停止处理
	 */
	private void stopProcess() {
		if (this.activity != null) {
			this.activity.hideProgress();
		}
	}
	/**
	 * 显示文字提示
	 */
	private void showToast(int msg){
		// Hides the progress first, so every failure path that toasts also closes the dialog.
		this.stopProcess();
		Toast.makeText(this.activity, msg, Toast.LENGTH_LONG).show();;
	}
}
