/*
 * No-op PermissionListener, so callers override only the outcome they need.
 */
package com.app.model.permission;

/**
 * PermissionListener 的空实现，只覆盖需要的结果。
 */
public class PermissionCallback implements PermissionListener {

	@Override
	public void onGranted() {
	}

	@Override
	public void onDenied() {
	}
}
