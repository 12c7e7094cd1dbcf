/*
 * Central holder for the application context and configuration that also tracks live activities
 * through lifecycle callbacks. init must run first: it stores the application context, resets
 * tracking, registers the callbacks and starts the configured services. The activity list follows
 * creation order, and the current activity is whichever resumed last. startIntent and openActivity
 * launch from that activity when one exists and fall back to the application context otherwise.
 */
package com.app.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.controller.IAppController;
import com.lanbetia.main.MainFrame;
import com.norravio.main.app.MAFunctionRouterImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 持有应用的 Context 和 AppConfig，跟踪打开着的界面(当前界面即最后恢复的那个)，
 * 并替路由打开、关闭界面。init 时启动配置里的消息服务和推送服务。
 */
public class AppContextHolder implements IAppController {

	private static AppContextHolder instance = null;
	private Context context;
	private AppConfig appConfig;
	private Activity currentActivity;
	private final List<Activity> activities = new ArrayList<Activity>();
	private final Map<String, Object> tempData = new HashMap<String, Object>();

	public static AppContextHolder getInstance() {
		if (instance == null)
			instance = new AppContextHolder();
		return instance;
	}

	public static AppContextHolder get() {
		return getInstance();
	}

	public void init(Context context, AppConfig appConfig) {
		// Keeps the application context rather than the caller's, and the cast below needs it to
		// be an Application.
		this.context = context.getApplicationContext();
		this.appConfig = appConfig;
		activities.clear();
		currentActivity = null;
		((Application) this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				activities.add(a);
			}

			public void onActivityResumed(Activity a) {
				currentActivity = a;
			}

			public void onActivityDestroyed(Activity a) {
				activities.remove(a);
				// Clears the current pointer only when the destroyed activity is that one, so no
				// destroyed activity is used to launch intents.
				if (currentActivity == a)
					currentActivity = null;
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}
		});
		if (appConfig.serviceClass != null)
			this.context.startService(new Intent(this.context, appConfig.serviceClass));
		if (appConfig.enablePush && appConfig.pushServiceClass != null)
			this.context.startService(new Intent(this.context, appConfig.pushServiceClass));
	}

	public Context getContext() {
		return context;
	}

	@Override
	public AppConfig getAppConfig() {
		return appConfig;
	}

	@Override
	public Activity getCurrentActivity() {
		return currentActivity;
	}

	@Override
	public void setTempData(String key, Object value) {
		tempData.put(key, value);
	}

	@Override
	public MAFunctionRouterImpl getFunctionRouter() {
		// Returns a new router object on each call.
		return new MAFunctionRouterImpl();
	}

	/** 主界面的 action：startIntent 把它交给本程序的主界面 MainFrame */
	public String getMainAction() {
		return context.getPackageName() + ".action.MAIN";
	}

	public void startIntent(Intent intent) {
		// An intent with the main action and no component is pointed at MainFrame.
		if (intent.getComponent() == null && getMainAction().equals(intent.getAction()))
			intent.setClass(context, MainFrame.class);
		Activity from = getCurrentActivity();
		if (from != null) {
			from.startActivity(intent);
		} else {
			// Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 打开 cls；clearTop 时清掉栈里它上面的界面；requestCode >= 0 时从当前界面等结果。
	 */
	public void openActivity(Class<?> cls, Bundle extras, boolean clearTop, int requestCode) {
		Intent intent = new Intent(context, cls);
		if (extras != null)
			intent.putExtras(extras);
		if (clearTop)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Without a current activity the request code is ignored and no result comes back.
		if (requestCode >= 0 && getCurrentActivity() != null)
			getCurrentActivity().startActivityForResult(intent, requestCode);
		else
			startIntent(intent);
	}

	/** 关掉打开着的界面，只留最后打开的 keep 个 */
	public void closeActivities(int keep) {
		// Works on a copy, so the loop is not affected by removals made when the activities are
		// destroyed.
		List<Activity> list = new ArrayList<Activity>(activities);
		// Finishes the oldest ones: with five tracked and keep 2, indices 0 to 2 finish; a keep at
		// or above the count finishes none.
		for (int i = 0; i < list.size() - keep; i++)
			list.get(i).finish();
	}
}
