/*
 * One album photo with its id and two image addresses. Only big can be changed after parsing.
 */
package com.lanbetia.model;

/**
 * 一张照片：small 是缩略图，big 是大图。
 */
public class ModeAlbumPhoto {

	private String id;
	private String small;
	private String big;

	public String getId() {
		return id;
	}

	public String getSmall() {
		return small;
	}

	public String getBig() {
		return big;
	}

	public void setBig(String big) {
		this.big = big;
	}
}
