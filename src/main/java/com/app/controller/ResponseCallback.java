/*
 * Single-method callback that DataService's response handler calls once per reply.
 */
package com.app.controller;

/**
 * 数据服务请求的结果：请求失败或回复读不出时收到 null。
 */
public abstract class ResponseCallback<T> {

	public abstract void onResult(T obj);
}
