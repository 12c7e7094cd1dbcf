/*
 * Device activation record with two roles: Gson fills it from the activation reply, and ORMLite
 * stores it as a table row. Each annotated field becomes a column. The error fields inherited from
 * ModeError carry no DatabaseField annotation, so they are not stored. Every field except id has a
 * plain getter and setter.
 */
package com.lanbetia.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 设备激活信息：发给服务器的参数，激活成功后连同服务器给的 device_no 存库。
 * 激活应答也按本类读（error、device_no）。
 */
@DatabaseTable
public class ModeDeviceActive extends ModeError {

	/**
	 * Assigned by the database when the row is inserted. It has no accessor and stays 0 on an
	 * object built from JSON.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Filled from the server reply, so it is null on a record built only for sending.
	 */
	@DatabaseField
	private String device_no;
	@DatabaseField
	private String fr;
	@DatabaseField
	private String code;
	@DatabaseField
	private String platform;
	@DatabaseField
	private String platform_version;
	/**
	 * Kept as text, like every field here except id.
	 */
	@DatabaseField
	private String version_code;
	@DatabaseField
	private String version_name;
	@DatabaseField
	private String resolution;
	@DatabaseField
	private String imei;
	@DatabaseField
	private String imsi;
	@DatabaseField
	private String ua;
	@DatabaseField
	private String wifi;

	public String getDevice_no() {
		return device_no;
	}

	public void setDevice_no(String device_no) {
		this.device_no = device_no;
	}

	public String getFr() {
		return fr;
	}

	public void setFr(String fr) {
		this.fr = fr;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getPlatform_version() {
		return platform_version;
	}

	public void setPlatform_version(String platform_version) {
		this.platform_version = platform_version;
	}

	public String getVersion_code() {
		return version_code;
	}

	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}

	public String getVersion_name() {
		return version_name;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public String getWifi() {
		return wifi;
	}

	public void setWifi(String wifi) {
		this.wifi = wifi;
	}
}
