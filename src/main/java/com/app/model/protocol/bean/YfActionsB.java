/*
 * Two flags saying what may follow a match result: answering their question, or sending them mine.
 */
package com.app.model.protocol.bean;

/**
 * 一条般配度之后能做的事：回答对方的问题，或请对方回答我的问题。
 */
public class YfActionsB {
	private boolean answer_question;
	private boolean send_question;

	public boolean isAnswer_question() {
		return answer_question;
	}

	public boolean isSend_question() {
		return send_question;
	}
}
