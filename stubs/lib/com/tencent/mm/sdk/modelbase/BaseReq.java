/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves. Only the
 * members this app calls. It pays nothing: every payment request is answered "not paid".
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract boolean checkArgs();
}
