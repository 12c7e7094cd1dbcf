package com.app.souyuan;

import android.view.View;

/**
 * Extra presenter-driven callbacks the search widget handles beyond SouyuanView.
 */
public interface SouyuanActionView extends SouyuanView {
	public void onGreetFail(String reason, String uid, View buttonView);

	public void showProgress();

	public void onNoData();

	public void onAdapterDataChanged();

	public void onVipRequired();

	public void getAbilitiesSuccess();
}
