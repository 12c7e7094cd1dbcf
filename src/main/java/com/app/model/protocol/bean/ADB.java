/*
 * Advertisement model; its ADPosition enum names the ad slots, which are only HOME.
 */
package com.app.model.protocol.bean;

/**
 * 广告。
 */
public class ADB {

	/** 广告位 */
	public enum ADPosition {
		HOME
	}
}
