/*
 * Followers reply. followers_num is a separate field from list, so it can differ from list.size().
 */
package com.lanbetia.model;

import java.util.LinkedList;

/**
 * 关注我的人应答：列表和总人数。
 */
public class ModeFollowManager extends ModeError {

	private int followers_num;
	private LinkedList<ModeFollower> list;

	public int getFollowers_num() {
		return followers_num;
	}

	public LinkedList<ModeFollower> getList() {
		return list;
	}
}
