/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves. Only the
 * members this app calls. The api it makes pays nothing: a payment request is answered, on the main
 * thread, to the handler given to handleIntent with errCode -2 (not paid).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			private IWXAPIEventHandler handler;

			public boolean registerApp(String id) {
				return id != null;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler h) {
				// This keeps h and returns false; the SDK's handleIntent reads the WeChat result
				// from the intent and calls the handler.
				handler = h;
				return false;
			}

			public boolean isWXAppInstalled() {
				return true;
			}

			public int getWXAppSupportAPI() {
				return 0x22000001;
			}

			public boolean sendReq(BaseReq req) {
				if (!req.checkArgs())
					return false;
				final BaseResp resp = new BaseResp() {
					public int getType() {
						return 5;
					}
				};
				resp.errCode = -2;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (handler != null)
							handler.onResp(resp);
					}
				});
				return true;
			}
		};
	}
}
