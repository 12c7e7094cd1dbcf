/*
 * Holds one push message parsed from JSON. The server fields have only getters, so field-based
 * parsing fills them, and the image is attached later through setBitmap.
 */
package com.lanbetia.model;

import android.graphics.Bitmap;

/**
 * 推送消息：type 0 通知栏，1 打开程序，2 下载，3 网页；show_at 是显示时间（毫秒）。
 * bitmap 是下载好的图片，不参与 JSON。
 */
public class ModePushItem {

	private int type;
	private String title;
	private String desc;
	private String img;
	private String url;
	private String color;
	private long show_at;
	/**
	 * transient keeps Gson from reading or writing the image, so a freshly parsed item always has
	 * a null bitmap.
	 */
	private transient Bitmap bitmap;

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getColor() {
		return color;
	}

	public long getShow_at() {
		return show_at;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
