/*
 * Base for presenters that fetch data through the shared app controller and the data cache, and
 * report each outcome to the screen that getView returns.
 */
package com.app.activity.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.controller.ControllerFactory;
import com.app.controller.IAppController;
import com.app.model.AppContextHolder;
import com.app.model.DataCache;
import com.app.model.protocol.BaseProtocol;
import com.app.ui.BaseView;
import com.norravio.main.R;

/**
 * 界面背后的逻辑：取数据，把结果交给 getView 给的界面。
 */
public abstract class BasePresenter {

	public abstract BaseView getView();

	public void start() {
	}

	public IAppController getAppController() {
		return ControllerFactory.getAppController();
	}

	public DataCache getDataCache() {
		return DataCache.getInstance();
	}

	/**
	 * 请求结束：obj 为 null 时按网络是否连着报失败或网络不通，返回 false；showError 时服务器回的
	 * 错误也报给界面。
	 */
	public boolean checkCallbackData(BaseProtocol obj, boolean showError) {
		// Runs first for every result, so the screen's progress is hidden before any failure is
		// reported.
		getView().requestDataFinish();
		if (obj == null) {
			// A null result while connected is reported as a network error message; with no active
			// connection, netUnable is called instead.
			if (checkNetwork())
				getView().requestDataFail(AppContextHolder.get().getContext().getString(R.string.network_error));
			else
				getView().netUnable();
			return false;
		}
		// A non-null result returns true even when it carries a server error, so callers still
		// check getError. showError only decides whether the reason goes to the screen.
		if (showError && obj.getError() != BaseProtocol.Error.ErrorNone.getValue())
			getView().requestDataFail(obj.getError_reason());
		return true;
	}

	/** 网络是否连着 */
	public boolean checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) AppContextHolder.get().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
