/*
 * One page of the inbox reply, with total_pages for paging and the two unread counters.
 */
package com.lanbetia.model;

/**
 * 私信列表的一页，和未读消息数：总数和普通招呼（未付费组）数。
 */
public class ModeMessages extends ModeError {

	private java.util.LinkedList<ModeMessageUser> list;
	private int total_pages;

	public java.util.LinkedList<ModeMessageUser> getList() {
		return list;
	}

	public int getTotal_pages() {
		return total_pages;
	}

	/**
	 * Declared after the methods but parsed by Gson like the other fields; their position in the
	 * class does not matter.
	 */
	private int total_unaccepted_num;
	private int unpaid_group_unread_num;

	public int getTotal_unaccepted_num() {
		return total_unaccepted_num;
	}

	public int getUnpaid_group_unread_num() {
		return unpaid_group_unread_num;
	}
}
