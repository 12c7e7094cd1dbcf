/*
 * Shared Volley request queue for the whole process: init creates it once from the application
 * context, and getRequestQueue returns it.
 */
package com.app.util.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的 Volley 请求队列，由 MainApplication 启动时 init。
 */
public class MyVolley {

	private static RequestQueue mRequestQueue;

	private MyVolley() {
	}

	public static void init(Context context) {
		// Later init calls are ignored and the first queue is kept.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			// Calling before init throws instead of returning null.
			throw new IllegalStateException("RequestQueue not initialized");
		}
	}
}
