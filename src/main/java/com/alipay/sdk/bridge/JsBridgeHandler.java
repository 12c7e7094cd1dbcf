/*
 * Receives JSON call requests from a JavaScript bridge, turns each into a BridgeMessage and runs
 * it on the Android main thread through a BridgeCallTask. dispatch parses the request, and
 * sendErrorCallback sends error replies back through the BridgeSender. The static showToast
 * handles a "toast" call by showing an Android toast and scheduling a follow-up ToastTimerTask.
 * Errors are reported only when the request carried a non-empty clientId, because that id is how a
 * reply finds its caller.
 */
package com.alipay.sdk.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeHandler {
    Context context;
    BridgeSender dispatcher;

    // Shows a toast for a "toast" call and schedules the follow-up task
    static BridgeMessage.ErrorCode showToast(JsBridgeHandler handler, BridgeMessage message) {
        // Any other bundle name, or a null message, does nothing here and still returns
        // NONE_ERROR.
        if (message != null && "toast".equals(message.getBundleName())) {
            JSONObject param = message.getParam();
            String content = param.optString("content");
            int duration = param.optInt("duration");
            // The values 0 and 1 match Toast.LENGTH_SHORT and Toast.LENGTH_LONG: a duration of
            // 3000 keeps 1 (long), while 1000 or a missing value (optInt gives 0) picks 0 (short).
            int length = 1;
            if (duration < 2500) {
                length = 0;
            }
            Toast.makeText(handler.context, content, length).show();
            // The Timer delay reuses the same 0 or 1 value, in milliseconds.
            new Timer().schedule(new ToastTimerTask(handler, message), length);
        }
        return BridgeMessage.ErrorCode.NONE_ERROR;
    }

    public JsBridgeHandler(Context context, BridgeSender sender) {
        this.context = context;
        this.dispatcher = sender;
    }

    /**
     * Expects an object with string fields clientId, func and bundleName and an object field
     * param. A missing or wrongly typed field makes the getters throw; that lands in the catch,
     * which answers RUNTIME_ERROR once clientId has been read.
     */
    public final void dispatch(String json) {
        String clientId = null;
        JSONObject param = null;
        String func;
        String bundleName;
        Object paramObject;
        try {
            JSONObject request = new JSONObject(json);
            clientId = request.getString("clientId");
            // An empty clientId ends the call silently, since no reply could be routed.
            if (!TextUtils.isEmpty(clientId)) {
                paramObject = request.getJSONObject("param");
                if ((paramObject instanceof JSONObject)) {
                    param = (JSONObject) paramObject;
                }
                func = request.getString("func");
                bundleName = request.getString("bundleName");
                BridgeMessage message = new BridgeMessage("call");
                message.setBundleName(bundleName);
                message.setFunc(func);
                message.setParam(param);
                message.setClientId(clientId);
                // A present but empty bundleName is answered with INVALID_PARAMETER instead of
                // being run.
                if (TextUtils.isEmpty(message.getBundleName())) {
                    sendErrorCallback(message.getClientId(), BridgeMessage.ErrorCode.INVALID_PARAMETER);
                } else {
                    Runnable callTask = new BridgeCallTask(this, message);
                    // Run the call on the main thread
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        callTask.run();
                    } else {
                        new Handler(Looper.getMainLooper()).post(callTask);
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            if (!TextUtils.isEmpty(clientId)) {
                try {
                    sendErrorCallback(clientId, BridgeMessage.ErrorCode.RUNTIME_ERROR);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * The reply is a "callback" message whose param is {"error": n}, where n is the enum ordinal.
     * Reordering the ErrorCode constants therefore changes the numbers the JavaScript side
     * receives.
     */
    final void sendErrorCallback(String clientId, BridgeMessage.ErrorCode errorCode) throws JSONException {
        if (!TextUtils.isEmpty(clientId)) {
            JSONObject result = new JSONObject();
            result.put("error", errorCode.ordinal());
            BridgeMessage message = new BridgeMessage("callback");
            message.setParam(result);
            message.setClientId(clientId);
            this.dispatcher.send(message);
        }
    }
}
