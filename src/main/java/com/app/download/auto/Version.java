/*
 * Plain holder for the server's latest-version data; soft and version have getters, while feature
 * can only be read inside the package.
 */
package com.app.download.auto;

/**
 * 服务器上的最新版本：安装包地址、版本号、更新说明。
 */
public class Version {

	String soft;
	String version;
	String feature;

	public String getSoft() {
		return soft;
	}

	public String getVersion() {
		return version;
	}
}
