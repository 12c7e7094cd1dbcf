package com.lanbetia.model;

/**
 * 只带 error 和 error_reason 的一般应答（找回密码、手机认证）。
 */
public class ModeResult extends ModeError {
}
