/*
 * Installer package to download. title can be set but not read, and version and feature come from
 * parsing or, for feature, its setter.
 */
package com.lanbetia.model;

/**
 * 要下载安装的软件：地址、标题、版本、说明。
 */
public class ModeDownload {

	private String soft;
	private String title;
	private String version;
	private String feature;

	public String getSoft() {
		return soft;
	}

	public void setSoft(String soft) {
		this.soft = soft;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVersion() {
		return version;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}
}
