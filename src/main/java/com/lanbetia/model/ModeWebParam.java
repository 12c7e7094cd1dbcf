/*
 * Title and address handed together to the web screen; both stay null until set.
 */
package com.lanbetia.model;

/**
 * 网页界面要打开的标题和网址。
 */
public class ModeWebParam {

	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
