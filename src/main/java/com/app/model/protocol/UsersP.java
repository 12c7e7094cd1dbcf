/*
 * One page of users from the search reply, with current and total page numbers for paging.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.UserSimpleB;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页用户(搜索接口的回复)。
 */
public class UsersP extends BaseProtocol {
	private List<UserSimpleB> list;
	private int current_page;
	private int total_pages;

	/** 出错时服务器不给 list，当作空页 */
	public List<UserSimpleB> getList() {
		// Returns a new empty list when none was sent, so callers can iterate without a null
		// check; adding to that list doesn't change this object.
		return list == null ? new ArrayList<UserSimpleB>() : list;
	}

	public int getCurrent_page() {
		return current_page;
	}

	public int getTotal_pages() {
		return total_pages;
	}
}
