/*
 * Server fields are read-only after parsing. Missing booleans read as false, so an update is
 * neither forced nor installed directly unless the reply says so.
 */
package com.lanbetia.model;

/**
 * 最新版本应答：下载地址、版本名、说明、是否强制更新、下载完是否直接安装；
 * download_path 是下载到本地的文件。
 */
public class ModeVersion extends ModeError {

	private String soft;
	private String version;
	private String feature;
	private boolean force_update;
	private boolean update_directly;
	private String download_path;

	public String getSoft() {
		return soft;
	}

	public String getVersion() {
		return version;
	}

	public String getFeature() {
		return feature;
	}

	public boolean isForce_update() {
		return force_update;
	}

	public boolean isUpdate_directly() {
		return update_directly;
	}

	public String getDownload_path() {
		return download_path;
	}

	/**
	 * download_path stays null until a caller sets it; it is the only writable field.
	 */
	public void setDownload_path(String download_path) {
		this.download_path = download_path;
	}
}
