/*
 * Payment page descriptor with a title and a web address, both readable and writable.
 */
package com.lanbetia.model;

/**
 * 付费页面：标题和网址。
 */
public class ModeProductOrders {

	private String title;
	private String web_url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}
}
