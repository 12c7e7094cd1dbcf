/*
 * Mutable pair of the other user and one question, filled through setters and handed to the
 * answer-viewing screen as its data.
 */
package com.app.model.protocol.bean;

/**
 * 查看答案界面的数据：对方和那一条问题。
 */
public class Yf_AnswerData {
	private Yf_UserB user;
	private Yf_YuanFensB yuanFensB;

	public Yf_UserB getUser() {
		return user;
	}

	public void setUser(Yf_UserB user) {
		this.user = user;
	}

	public Yf_YuanFensB getYuanFensB() {
		return yuanFensB;
	}

	public void setYuanFensB(Yf_YuanFensB yuanFensB) {
		this.yuanFensB = yuanFensB;
	}
}
