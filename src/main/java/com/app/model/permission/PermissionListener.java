/*
 * Callback that receives the result of a permission request: granted or denied.
 */
package com.app.model.permission;

/**
 * 权限申请的结果。
 */
public interface PermissionListener {

	void onGranted();

	void onDenied();
}
