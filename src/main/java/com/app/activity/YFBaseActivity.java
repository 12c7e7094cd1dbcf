/*
 * Base for screens with a title bar. onCreate picks the layout by class name, then calls
 * initTitleBar, onCreateWidget and onAfterCreate in that order, and keeps the returned widget in a
 * list. Subclasses fill the title bar through the helpers here, get onCheckData on every resume
 * and get onReload after returning from the system network settings. It also serves as the
 * BaseView for presenters: finished requests, failures and network loss hide the progress
 * indicator, and network loss also shows a toast.
 */
package com.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.model.permission.PermissionManager;
import com.app.ui.BaseActivity;
import com.app.ui.BaseView;
import com.app.ui.BaseWidget;
import com.norravio.main.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 带标题栏(布局 yf_title_bar)的界面基类。布局按类名取：XxxYyyActivity 用 activity_xxx_yyy。
 * 顺序：initTitleBar、onCreateWidget(主功能区)、onAfterCreate；每次回到界面调 onCheckData，
 * 从网络设置回来调 onReload。
 */
public abstract class YFBaseActivity extends BaseActivity implements BaseView {

	/**
	 * Request code used by openNetSetting; onActivityResult calls onReload only for this code.
	 */
	private static final int REQUEST_NET_SETTING = 9001;
	private final List<BaseWidget> widgets = new ArrayList<BaseWidget>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Example: ProfileEditActivity becomes ProfileEdit, then Profile_Edit, then profile_edit,
		// so the layout looked up is activity_profile_edit. A digit before an uppercase letter
		// also splits: Step2Done becomes step2_done.
		String name = getClass().getSimpleName().replaceAll("Activity$", "")
				.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
		// getIdentifier returns 0 when no layout has that name, so the class name and the layout
		// file name must match.
		setContentView(getResources().getIdentifier("activity_" + name, "layout", getPackageName()));
		initTitleBar();
		// addWidget skips null, so onCreateWidget may return null.
		addWidget(onCreateWidget());
		onAfterCreate(savedInstanceState);
	}

	protected abstract BaseWidget onCreateWidget();

	protected void onAfterCreate(Bundle savedInstanceState) {
	}

	protected void initTitleBar() {
	}

	protected void addWidget(BaseWidget widget) {
		if (widget != null)
			widgets.add(widget);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onCheckData();
	}

	protected void onCheckData() {
	}

	protected void onReload() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_NET_SETTING)
			onReload();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The event is also forwarded to the shared PermissionManager after the framework's own
		// handling.
		PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// ---------------- 标题栏 ----------------

	public void setTitleText(String title) {
		((TextView) findViewById(R.id.yf_title_center)).setText(title);
	}

	public void setCenterTitle(String title) {
		setTitleText(title);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		setTitleText(getString(titleId));
	}

	public void setLeftIcon(int iconId, View.OnClickListener listener) {
		setIcon(R.id.yf_title_left, iconId, listener);
	}

	public void setLeftText(String text, View.OnClickListener listener) {
		setText(R.id.yf_title_left, text, listener);
	}

	public void setRightIcon(int iconId) {
		setIcon(R.id.yf_title_right, iconId, null);
	}

	public Drawable getRightIcon() {
		// Index 0 is the left compound drawable, which is where setIcon places the icon; it is
		// null when no icon was set.
		return ((TextView) findViewById(R.id.yf_title_right)).getCompoundDrawables()[0];
	}

	public void setRightText(String text, View.OnClickListener listener) {
		setText(R.id.yf_title_right, text, listener);
	}

	private void setIcon(int viewId, int iconId, View.OnClickListener listener) {
		TextView v = (TextView) findViewById(viewId);
		v.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		v.setVisibility(View.VISIBLE);
		// A null listener keeps whatever click handler the view already had.
		if (listener != null)
			v.setOnClickListener(listener);
	}

	private void setText(int viewId, String text, View.OnClickListener listener) {
		TextView v = (TextView) findViewById(viewId);
		v.setText(text);
		v.setVisibility(View.VISIBLE);
		// Unlike setIcon, this always replaces the click handler, so a null listener removes it.
		v.setOnClickListener(listener);
	}

	// ---------------- 提示、跳转 ----------------

	@Override
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showInfo(String msg) {
		showToast(msg);
	}

	public void showWarning(String msg) {
		showToast(msg);
	}

	public void showProgress(int msgId, boolean cancelable) {
		showProgress(getString(msgId), cancelable);
	}

	public String getResString(int id) {
		return getString(id);
	}

	public void openNetSetting() {
		// The result comes back to onActivityResult under REQUEST_NET_SETTING whatever the user
		// did in the settings, and triggers onReload.
		startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), REQUEST_NET_SETTING);
	}

	/** 打开 cls，有表单时以 "form" 带上 */
	public void goTo(Class<?> cls, Serializable form) {
		Intent intent = new Intent(this, cls);
		// The form travels under the key "form"; no extra is added when it is null.
		if (form != null)
			intent.putExtra("form", form);
		startActivity(intent);
	}

	// ---------------- 请求过程 ----------------

	@Override
	public void startRequestData() {
	}

	@Override
	public void requestDataFinish() {
		// Called for every finished request; BasePresenter.checkCallbackData calls it before
		// looking at the result, so progress is hidden before any failure is shown.
		hideProgress();
	}

	@Override
	public void requestDataFail(String msg) {
		// Routed through onRequestFail so subclasses override one method for failures; the base
		// version only hides progress.
		onRequestFail(msg);
	}

	public void onRequestFail(String msg) {
		hideProgress();
	}

	@Override
	public void netUnable() {
		// netUnable hides progress and shows the message; netUnablePrompt shows the same message
		// without touching progress.
		hideProgress();
		showToast(getString(R.string.net_unable));
	}

	@Override
	public void netUnablePrompt() {
		showToast(getString(R.string.net_unable));
	}
}
