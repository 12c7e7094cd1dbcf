package com.app.model.protocol;

/**
 * 打招呼的回复：error_reason 是给用户看的结果。
 */
public class GreetP extends BaseProtocol {
}
