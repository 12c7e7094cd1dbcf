package com.app.model.protocol.bean;

/**
 * 一条推送(路由的 handlePush 收它)。
 */
public class PushB {
}
