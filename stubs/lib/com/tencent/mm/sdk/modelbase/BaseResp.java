/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves. Only the
 * members this app calls.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	/** 0 paid; -2 cancelled by the user */
	public int errCode;

	/** 5 for a payment */
	public abstract int getType();
}
