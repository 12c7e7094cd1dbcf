/*
 * Daily pick reply: error fields inherited, candidate users in list.
 */
package com.lanbetia.model;

import java.util.LinkedList;

/**
 * 每日二选一应答。
 */
public class ModeWelcomePk extends ModeError {

	private LinkedList<ModeWelcomePkUser> list;

	public LinkedList<ModeWelcomePkUser> getList() {
		return list;
	}
}
