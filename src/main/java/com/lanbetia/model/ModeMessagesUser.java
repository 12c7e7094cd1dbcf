/*
 * Conversation reply holding the dialogue rows and can_message, which is false when the JSON omits
 * it.
 */
package com.lanbetia.model;

import java.util.LinkedList;

/**
 * 与一个用户的私信应答：对话和能否写信。
 */
public class ModeMessagesUser extends ModeError {

	private boolean can_message;
	private LinkedList<ModeMessagesUserDialogue> list;

	public boolean isCan_message() {
		return can_message;
	}

	public LinkedList<ModeMessagesUserDialogue> getList() {
		return list;
	}
}
