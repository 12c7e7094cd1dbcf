/*
 * Plain pair filled by setters: versionCode is the integer form of the installed version, and
 * versionName is its text.
 */
package com.lanbetia.model;

/**
 * 本机安装的版本号和版本名。
 */
public class ModeVersion2 {

	private int versionCode;
	private String versionName;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
