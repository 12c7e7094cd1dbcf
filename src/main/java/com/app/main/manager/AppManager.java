/*
 * Tracks open activities in two stacks and removes finished ones before every add or read;
 * currentActivity answers from these stacks and falls back to MainApplication. Closing works at
 * two levels: finishAllActivity closes only ordinary screens, while finishAllActivityMain closes
 * the main screens and then calls finishAllActivity.
 */
package com.app.main.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.app.MainApplication;
import com.lanbetia.model.ModeVersion;
import com.lanbetia.userregister.Register;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈：一般界面（addActivity）与主界面（addActivityMain，各个页签）分两个栈，
 * 以便回到首页时只关掉前者、退出登录时全部关掉。另存服务器给的最新版本信息。
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();
	private final Stack<Activity> mainStack = new Stack<Activity>();
	private ModeVersion version;

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 去掉已关闭的界面 */
	private static void prune(Stack<Activity> stack) {
		// Walks from the top down, so removing index i does not shift the entries still to be
		// visited.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i);
			if (a == null || a.isFinishing())
				stack.remove(i);
		}
	}

	public void addActivity(Activity activity) {
		prune(activityStack);
		// Adding the same activity twice keeps one entry, at its first position.
		if (activity != null && !activityStack.contains(activity))
			activityStack.add(activity);
	}

	public void addActivityMain(Activity activity) {
		prune(mainStack);
		if (activity != null && !mainStack.contains(activity))
			mainStack.add(activity);
	}

	/**
	 * 当前界面：最后加入且未关闭的那个，一般界面优先；没有时取应用记下的当前界面。
	 */
	public Activity currentActivity() {
		prune(activityStack);
		prune(mainStack);
		if (!activityStack.isEmpty())
			return activityStack.lastElement();
		if (!mainStack.isEmpty())
			return mainStack.lastElement();
		MainApplication app = MainApplication.getInstance();
		return app == null ? null : app.getCurrentActivity();
	}

	/**
	 * 打开 cls 并关掉 from（向导式的下一步）。
	 */
	public void startActivity(Activity from, Class<?> cls) {
		if (from == null || cls == null)
			return;
		from.startActivity(new Intent(from, cls));
		from.finish();
	}

	/** 关掉所有一般界面 */
	public void finishAllActivity() {
		// Finishes from a copy, so the loop does not depend on the stack changing, then clears the
		// stack in one step.
		for (Activity a : new ArrayList<Activity>(activityStack)) {
			if (a != null && !a.isFinishing())
				a.finish();
		}
		activityStack.clear();
	}

	/** 关掉所有界面（主界面和一般界面），如退出登录 */
	public void finishAllActivityMain() {
		for (Activity a : new ArrayList<Activity>(mainStack)) {
			if (a != null && !a.isFinishing())
				a.finish();
		}
		mainStack.clear();
		// Ordinary screens are closed after the main ones, through the same routine.
		finishAllActivity();
	}

	/** 去注册 */
	public void transferRegister(Activity main) {
		if (main == null)
			return;
		// main is not finished, so pressing back from the registration screen returns to it.
		main.startActivity(new Intent(main, Register.class));
	}

	/** 应用退到后台 */
	public void AppMoveTaskToBack() {
		Activity a = currentActivity();
		if (a != null)
			a.moveTaskToBack(true);
	}

	/** 退出程序：关掉全部界面 */
	public void AppExit(Context context) {
		try {
			// Any exception while closing screens is swallowed, so exit returns without error.
			finishAllActivityMain();
		} catch (Exception e) {
		}
	}

	public ModeVersion getVersion() {
		return version;
	}

	public void setVersion(ModeVersion version) {
		this.version = version;
	}
}
