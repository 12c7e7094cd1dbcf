/*
 * One row of a conversation, either parsed from the server or built locally through the setters as
 * a tip or reply marker.
 */
package com.lanbetia.model;

/**
 * 私信对话的一条：is_self 为 1 是自己发的，created_at 是秒数。
 * messageType 只在本地用：TIP、REPLAY 是插在对话里的提示行，普通消息为 null。
 */
public class ModeMessagesUserDialogue {

	private String content;
	/**
	 * In seconds, so multiply by 1000 before comparing with millisecond clocks, e.g. 60 becomes
	 * 60000.
	 */
	private long created_at;
	/**
	 * An int, not a boolean, so compare it with 1. Any other value, including 0 when absent, means
	 * the other side.
	 */
	private int is_self;
	private MessageType messageType;

	public static enum MessageType {
		TIP, REPLAY
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreated_at() {
		return created_at;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public int getIs_self() {
		return is_self;
	}

	public void setIs_self(int is_self) {
		this.is_self = is_self;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}
}
