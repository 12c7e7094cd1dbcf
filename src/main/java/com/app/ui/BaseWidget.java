/*
 * Base for reusable FrameLayout panels that also act as a BaseView. After construction, callers
 * must call initWidget to run view setup, listener wiring and the optional post-create hook in
 * that order. Request callbacks are forwarded to the host view given by setWidgetView.
 */
package com.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.app.activity.base.BasePresenter;

/**
 * 界面上的一块功能区(写在布局里)。initWidget 依次调 onInitView、addViewAction、onAfterCreate；
 * 请求过程的回应默认交给 setWidgetView 给的界面。
 */
public abstract class BaseWidget extends FrameLayout implements BaseView {

	/**
	 * Null until setWidgetView is called; until then every request callback except showToast is
	 * dropped.
	 */
	private BaseView widgetView = null;

	public BaseWidget(Context context) {
		super(context);
	}

	public BaseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setWidgetView(BaseView view) {
		this.widgetView = view;
	}

	public void initWidget() {
		onInitView();
		addViewAction();
		onAfterCreate();
	}

	protected abstract void onInitView();

	protected abstract void addViewAction();

	protected void onAfterCreate() {
	}

	public BasePresenter getPresenter() {
		// Returns null unless a subclass overrides it.
		return null;
	}

	protected void inflateLayout(int layoutId) {
		// Attaches the inflated layout to this widget, so onInitView can then find the children by
		// id.
		LayoutInflater.from(getContext()).inflate(layoutId, this, true);
	}

	@Override
	public void startRequestData() {
		if (widgetView != null)
			widgetView.startRequestData();
	}

	@Override
	public void requestDataFinish() {
		if (widgetView != null)
			widgetView.requestDataFinish();
	}

	@Override
	public void requestDataFail(String msg) {
		if (widgetView != null)
			widgetView.requestDataFail(msg);
	}

	@Override
	public void netUnable() {
		if (widgetView != null)
			widgetView.netUnable();
	}

	@Override
	public void netUnablePrompt() {
		if (widgetView != null)
			widgetView.netUnablePrompt();
	}

	@Override
	public void showToast(String msg) {
		// Unlike the other callbacks, the widget shows the toast itself and needs no host view.
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
