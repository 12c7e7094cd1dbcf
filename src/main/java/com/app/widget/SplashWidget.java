/*
 * Shows the splash layout and, two seconds after creation, hands control back to its screen
 * through onSplashFinished. The back key cancels that timer and closes the Activity.
 */
package com.app.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.app.ui.BaseView;
import com.app.ui.BaseWidget;
import com.norravio.main.R;

/**
 * 启动画面：显示 2 秒后告诉界面(SplashView)画面放完；其间按返回键离开应用。
 */
public class SplashWidget extends BaseWidget {

	private static final long SHOW_TIME = 2000;
	private SplashView splashView;
	private final Runnable finished = new Runnable() {
		@Override
		public void run() {
			splashView.onSplashFinished();
		}
	};

	public SplashWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setWidgetView(BaseView view) {
		super.setWidgetView(view);
		// Kept as a SplashView so the timer can call onSplashFinished, which means the view passed
		// in must implement it.
		splashView = (SplashView) view;
	}

	@Override
	protected void onInitView() {
		inflateLayout(R.layout._splash_activity);
	}

	@Override
	protected void addViewAction() {
	}

	@Override
	protected void onAfterCreate() {
		postDelayed(finished, SHOW_TIME);
	}

	public void handleBackKey() {
		// Removing the pending callback first stops onSplashFinished from firing after the
		// Activity has been asked to finish.
		removeCallbacks(finished);
		((Activity) getContext()).finish();
	}
}
