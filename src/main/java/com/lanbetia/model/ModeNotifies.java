/*
 * Notification reply whose message_groups items are told apart by their type field.
 */
package com.lanbetia.model;

import java.util.LinkedList;

/**
 * 通知应答。
 */
public class ModeNotifies extends ModeError {

	private LinkedList<ModeNotifiesItem> message_groups;

	public LinkedList<ModeNotifiesItem> getMessage_groups() {
		return message_groups;
	}
}
