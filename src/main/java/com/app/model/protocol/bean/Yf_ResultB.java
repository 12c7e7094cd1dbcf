/*
 * Outcome of one answered question: an integer score, a description and the follow-up actions
 * allowed.
 */
package com.app.model.protocol.bean;

/**
 * 一个问题回答后的结果：般配度、说明和之后能做的事。
 */
public class Yf_ResultB {
	private int score;
	private String desc;
	private YfActionsB actions;

	public int getScore() {
		return score;
	}

	public String getDesc() {
		return desc;
	}

	public YfActionsB getActions() {
		return actions;
	}
}
