/*
 * Host callbacks the Souyuan widget forwards: data success and failure, messages, close reasons,
 * notices, user actions, condition opening.
 */
package com.app.souyuan;

import com.app.ui.BaseView;

public interface SouyuanView extends BaseView {
	public void onDataFail(String msg);

	public void onShowMessage(String msg);

	public void onCloseReason(String reason);

	public void onNotice(String msg);

	public void onUserAction(String uid);

	public void getDataSuccess();

	public void onOpenCondition();
}
