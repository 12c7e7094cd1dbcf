/*
 * Base activity that keeps at most one progress dialog open.
 */
package com.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 框架的界面基类：处理中的进度框。
 */
public class BaseActivity extends Activity {

	private ProgressDialog progressDialog = null;

	public void showProgress(String message, boolean cancelable) {
		// Any current dialog is dismissed first, so repeated calls never stack dialogs.
		hideProgress();
		progressDialog = ProgressDialog.show(this, null, message, true, cancelable);
	}

	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before the activity goes keeps it from outliving its window.
		hideProgress();
		super.onDestroy();
	}
}
