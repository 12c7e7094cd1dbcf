/*
 * Single-method callback that hands a request's raw response text to its caller.
 */
package com.lanbetia.main;

/**
 * 取数据完成的回调：result 为服务器返回的文本（失败时为 null）。
 */
public interface OnGetDataComplete {
	public void onComplete(String result);
}
