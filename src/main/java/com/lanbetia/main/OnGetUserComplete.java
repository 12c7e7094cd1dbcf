/*
 * Single-method callback reporting whether loading the user's own profile succeeded.
 */
package com.lanbetia.main;

/**
 * 取自己资料完成的回调：isSuccess 为真时 UsersManager 里的主人资料已更新。
 */
public interface OnGetUserComplete {
	public void onComplete(boolean isSuccess);
}
