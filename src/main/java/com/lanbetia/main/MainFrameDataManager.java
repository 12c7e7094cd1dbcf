/*
 * Checks the server for a newer app version and acts on the result. getlastVersion runs the
 * request now or after 5 seconds. requestLastVersion sends the current version code, parses the
 * reply with Gson and hands it to onLastVersion, which either starts a background download through
 * MainFrame or opens the update screen. The requesting flag and the remembered download address
 * keep overlapping polls from doubling the work.
 */
package com.lanbetia.main;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.app.MainApplication;
import com.app.UpdateVersionActivity;
import com.app.main.manager.AppManager;
import com.app.main.manager.HeaderManager;
import com.app.util.net.HttpClientUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanbetia.model.ModeVersion;

import org.apache.http.Header;

/**
 * 首页的数据请求：检查新版本。
 */
public class MainFrameDataManager {

	MainFrame main;
	/**
	 * Bound to the Looper of the thread that built this manager, so the delayed check runs on that
	 * thread.
	 */
	Handler handler = new Handler();
	/** 请求中，不重复请求 */
	boolean requesting = false;
	/** 已开始后台下载的安装包地址，轮询再次通知时不重复下载 */
	String downloadingSoft;

	public MainFrameDataManager(MainFrame main) {
		this.main = main;
	}

	/**
	 * 获取是否有最新版本
	 * 
	 * @param isDelay 首页刚打开时为 true，等 5 秒再查
	 */
	public void getlastVersion(boolean isDelay) {
		if (isDelay) {
			// The delayed request still goes through the requesting guard, so it is dropped if
			// another check is still running by then.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestLastVersion();
				}
			}, 5000);
		} else {
			requestLastVersion();
		}
	}

	private void requestLastVersion() {
		if (requesting) {
			return;
		}
		requesting = true;
		RequestParams params = new RequestParams();
		params.put("version_code", "" + HeaderManager.getInstance().getVersionCode());
		HttpClientUtil.getlastversion(params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Cleared before parsing so a bad reply cannot leave the flag stuck and block
				// every later check.
				requesting = false;
				try {
					ModeVersion version = new Gson().fromJson(new String(responseBody, "utf-8"),
							ModeVersion.class);
					onLastVersion(version);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed request only clears the flag; nothing retries here.
				requesting = false;
			}
		});
	}

	/**
	 * 服务器给出安装包地址(soft)即有新版本：直接更新的先在后台下载(完成后 MainFrame 提示安装)，
	 * 否则打开更新界面由用户选择。
	 */
	private void onLastVersion(ModeVersion version) {
		// An empty soft address means there is no newer version, and nothing is stored.
		if (version == null || TextUtils.isEmpty(version.getSoft())) {
			return;
		}
		AppManager.getAppManager().setVersion(version);
		if (version.isUpdate_directly()) {
			// Compared with the address already downloading. A repeated reply with the same
			// address starts nothing, while a new address starts a new download.
			if (!version.getSoft().equals(downloadingSoft)) {
				downloadingSoft = version.getSoft();
				main.startDownloadNewVersion();
			}
		} else if (!(MainApplication.getInstance().getCurrentActivity() instanceof UpdateVersionActivity)) {
			main.startActivity(new Intent(main, UpdateVersionActivity.class));
		}
	}
}
