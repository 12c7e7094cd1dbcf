/*
 * Starts an in-app purchase through the mm.purchasesdk Purchase SDK and reports the outcome with
 * toasts. pay() shows a progress indicator and fetches billing parameters for an order. It then
 * configures and initialises the SDK singleton, with this class as the listener. When
 * initialisation succeeds, onInitFinish waits three seconds and posts to the handler, whose
 * order() call places the purchase. onBillingFinish then reports the result. activity, pay and
 * purchase are instance fields shared across these callbacks, so each pay() call overwrites the
 * previous call's state.
 */
package com.app.mmpay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.controller.ControllerFactory;
import com.app.controller.RequestDataCallback;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.PaymentsP;
import com.app.ui.BaseActivity;
import com.app.util.MLog;
import com.example.mmpay.R;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class MMPayManager implements OnPurchaseListener {

    private static MMPayManager _instance = null;

    /**
     * new Handler() with no Looper argument binds to the Looper of the thread that constructs the
     * singleton, so the first getInstance() call must happen on a thread that has one; only
     * message 0 is handled, and it triggers order().
     */
    private MMPayManager() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    order();
                }
            }
        };
    }

    /**
     * Lazily creates one shared instance on first call.
     */
    public static MMPayManager getInstance() {
        if (_instance == null) {
            _instance = new MMPayManager();
        }
        return _instance;
    }

    public void init() {

    }

    private BaseActivity activity = null;
    private MMPay pay = null;
    private Purchase purchase = null;

    /**
     * Always returns true straight away; the real outcome arrives later through toasts and the SDK
     * callbacks below.
     */
    public boolean pay(final BaseActivity activity, String payType, String orderId) {

        this.activity = activity;
        startProcess();
        System.gc();
        ControllerFactory.getUserController().getPayments(orderId, payType, new RequestDataCallback<PaymentsP>() {

            @Override
            public void dataCallback(PaymentsP obj) {
                // A null response shows the failure toast, which also hides the progress
                // indicator; an error value other than ErrorNone matches neither branch and shows
                // nothing.
                if (obj == null) {
                    showToast(R.string.mmpay_fail);
                } else if (obj.getError() == BaseProtocol.Error.ErrorNone.getValue()) {
                    // All three billing fields must be non-empty; the debug message goes through
                    // the String overload of showToast, which leaves the progress indicator
                    // showing.
                    if (TextUtils.isEmpty(obj.getMer_no()) || TextUtils.isEmpty(obj.getApp_key())
                            || TextUtils.isEmpty(obj.getFee_no())) {
                        if (MLog.debug) showToast("计费信息不正确");
                        else showToast(R.string.mmpay_fail);
                    } else {
                        // mer_no becomes the SDK app id, fee_no the pay code, and the payment id,
                        // as a decimal string, the extra data later passed to order().
                        pay = new MMPay();
                        pay.setAppId(obj.getMer_no());
                        pay.setAppKey(obj.getApp_key());
                        pay.setPayCode(obj.getFee_no());
                        pay.setExtraData(Integer.toString(obj.getPayment_id()));
                        purchase = Purchase.getInstance();
                        purchase.setAppInfo(pay.getAppId().trim(), pay.getAppKey().trim());
                        // The init result is delivered asynchronously to onInitFinish on this
                        // listener.
                        purchase.init(activity, MMPayManager.this);
                    }
                }
            }
        });

        return true;
    }


    private void startProcess() {
        if (activity != null) {
            activity.showProgress(activity.getString(R.string.mmpay_process), true);
        }
    }

    private void stopProcess() {
        if (activity != null) {
            activity.hideProgress();
        }
    }

    /**
     * This overload hides the progress indicator before showing the message.
     */
    private void showToast(int msgResId) {
        stopProcess();
        Toast.makeText(activity, msgResId, Toast.LENGTH_LONG).show();
    }

    private void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAfterApply() {
    }

    @Override
    public void onAfterDownload() {
    }

    @Override
    public void onBeforeApply() {
    }

    @Override
    public void onBeforeDownload() {
    }

    /**
     * In debug builds, logs whichever of OrderId, Paycode, TradeID and OrderType are non-blank;
     * for example, only OrderId "A1" and Paycode "P9" give ",OrderID ： A1,Paycode:P9".
     */
    @Override
    public void onBillingFinish(int code, HashMap arg1) {
        String result = "";
        if (MLog.debug) {
            String OrderID = (String) arg1.get("OrderId");
            if (OrderID != null && !OrderID.trim().equals("")) {
                result = result + ",OrderID ： " + OrderID;
            }
            String PayCode = (String) arg1.get("Paycode");
            if (PayCode != null && !PayCode.trim().equals("")) {
                result = result + ",Paycode:" + PayCode;
            }
            String TradeID = (String) arg1.get("TradeID");
            if (TradeID != null && !TradeID.trim().equals("")) {
                result = result + ",tradeID:" + TradeID;
            }
            String ORDERTYPE = (String) arg1.get("OrderType");

            if (ORDERTYPE != null && !ORDERTYPE.trim().equals("")) {
                result = result + ",ORDERTYPE:" + ORDERTYPE;
            }

            MLog.e("MMPay", result);
        }

        // 102, 104 and 1001 are the SDK's success codes
        if (code == 102 || code == 104 || code == 1001) {
            showToast(R.string.mmpay_success);
            // The sdk_result temp value is written only on success; failure codes leave it
            // untouched.
            ControllerFactory.getAppController().setTempData("sdk_result", "success");
        } else {
            if (MLog.debug) {
                // Replaces the collected order details with the SDK's reason text for the failing
                // code.
                result = Purchase.getReason(code);
                MLog.e("mmpay", result);
            }
            showToast(R.string.mmpay_fail);
        }
    }


    @Override
    public void onInitFinish(int code) {
        // 100 means the SDK initialised successfully
        if (code == 100) {
            // Sleeps 3000 ms on a separate thread, then sends message 0 so that order() runs on
            // the handler's thread; if the sleep is interrupted, the stack trace is printed and
            // the message is still sent.
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(0);
                }
            }.start();
        } else {
            showToast(R.string.mmpay_fail);
        }

    }


    @Override
    public void onQueryFinish(int code, HashMap arg1) {

    }

    @Override
    public void onUnsubscribeFinish(int code) {
    }


    /**
     * Orders a quantity of 1 with the trimmed pay code; the extra data falls back to "0" when
     * empty, and the result comes back through onBillingFinish.
     */
    private void order() {
        String extra = pay.getExtraData();
        if (TextUtils.isEmpty(extra))
            extra = "0";
        purchase.order(activity, pay.getPayCode().trim(), 1, extra, false, this);
    }

    private Handler handler = null;
}
