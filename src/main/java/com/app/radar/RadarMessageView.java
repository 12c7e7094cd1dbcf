/*
 * Radar view contract for toasts, errors, warnings and dismissing a loading indicator.
 */
package com.app.radar;

import com.app.ui.BaseView;

public interface RadarMessageView extends BaseView {

	void showToast(String toast);
	void showError(String error);
	void showWarning(String warn);
	void dismissLoading();
}
