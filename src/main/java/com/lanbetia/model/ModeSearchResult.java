/*
 * One page of search results; list stays null when the reply omits it, so callers check it before
 * iterating.
 */
package com.lanbetia.model;

import java.util.LinkedList;

/**
 * 搜索应答：一页用户和分页信息。
 */
public class ModeSearchResult extends ModeError {

	private int current_page;
	private int total_pages;
	private LinkedList<ModeSearchItem> list;

	public int getCurrent_page() {
		return current_page;
	}

	public int getTotal_pages() {
		return total_pages;
	}

	public LinkedList<ModeSearchItem> getList() {
		return list;
	}
}
