/*
 * Ad panel widget that inflates ad_panel. loadAd asks UsersManager for the ad page that belongs to
 * the hosting activity and hands the returned result to ActivityWebExpand for display.
 */
package com.app.adwidget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.app.ActivityWebExpand;
import com.app.main.manager.UsersManager;
import com.app.model.protocol.bean.ADB;
import com.app.ui.BaseWidget;
import com.lanbetia.main.OnGetDataComplete;
import com.norravio.main.R;

/**
 * 广告面板：和本程序界面的广告面板一样，取广告网页(UsersManager.getAdUrl)显示在面板里，
 * 没有广告时面板不显示。
 */
public class ADWidget extends BaseWidget {

	public ADWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onInitView() {
		inflateLayout(R.layout.ad_panel);
	}

	@Override
	protected void addViewAction() {
	}

	/** 取 position 位置的广告：首页的广告按所在界面取 */
	public void loadAd(ADB.ADPosition position) {
		// The widget's context is cast to Activity, so the widget must sit in an Activity's
		// layout.
		final Activity activity = (Activity) getContext();
		UsersManager.getInstance().getAD(UsersManager.getInstance().getAdUrl(activity), activity, new OnGetDataComplete() {
			@Override
			public void onComplete(String result) {
				new ActivityWebExpand(activity).initWebData(result);
			}
		});
	}
}
