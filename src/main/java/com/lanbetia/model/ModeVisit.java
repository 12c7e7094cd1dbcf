/*
 * One page of visitors with the same paging fields as ModeSearchResult; list stays null when the
 * reply omits it.
 */
package com.lanbetia.model;

import java.util.LinkedList;

/**
 * 看过我的人应答。
 */
public class ModeVisit extends ModeError {

	private int current_page;
	private int total_pages;
	private LinkedList<ModeVisitItem> list;

	public int getCurrent_page() {
		return current_page;
	}

	public int getTotal_pages() {
		return total_pages;
	}

	public LinkedList<ModeVisitItem> getList() {
		return list;
	}
}
