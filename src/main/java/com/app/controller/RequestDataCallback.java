/*
 * Single-method callback that UserController calls once per request with the parsed reply.
 */
package com.app.controller;

/**
 * 请求的结果：失败时收到 null。
 */
public abstract class RequestDataCallback<T> {

	public abstract void dataCallback(T obj);
}
