/*
 * One notification item that carries the fields of every type at once. Gson fills only what the
 * server sends for a given type and leaves the rest at 0 or null, so readers should pick fields by
 * type.
 */
package com.lanbetia.model;

/**
 * 通知的一项：type 1 未读数，2 底部弹出问题，3-7 顶部消息，8 版本检查。expire_at 是秒数。
 */
public class ModeNotifiesItem {

	private int type;
	private String notify_no;
	private String uid;
	private String nickname;
	private String avatar;
	private String desc;
	private String url;
	/**
	 * Compare in the same unit, e.g. System.currentTimeMillis() / 1000, where 90000 ms becomes 90.
	 */
	private long expire_at;
	private int result;
	private int total_unaccepted_num;
	/**
	 * question_id and question, together with the three answer fields and their matching desc
	 * fields, describe one question with up to three choices.
	 */
	private int question_id;
	private String question;
	private String first_answer;
	private String second_answer;
	private String third_answer;
	private String first_desc;
	private String second_desc;
	private String third_desc;

	public int getType() {
		return type;
	}

	public String getNotify_no() {
		return notify_no;
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDesc() {
		return desc;
	}

	public String getUrl() {
		return url;
	}

	public long getExpire_at() {
		return expire_at;
	}

	public int getResult() {
		return result;
	}

	public int getTotal_unaccepted_num() {
		return total_unaccepted_num;
	}

	public int getQuestion_id() {
		return question_id;
	}

	public String getQuestion() {
		return question;
	}

	public String getFirst_answer() {
		return first_answer;
	}

	public String getSecond_answer() {
		return second_answer;
	}

	public String getThird_answer() {
		return third_answer;
	}

	public String getFirst_desc() {
		return first_desc;
	}

	public String getSecond_desc() {
		return second_desc;
	}

	public String getThird_desc() {
		return third_desc;
	}
}
