/*
 * Match reply for one other user: user is that person, and yuanfens lists the questions between
 * both sides, each with its answerer and result.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.Yf_UserB;
import com.app.model.protocol.bean.Yf_YuanFensB;

import java.util.List;

/**
 * 和一个用户之间的缘分问题与般配度：user 是对方，yuanfens 是双方的问题，各带回答者和结果。
 */
public class Yf_YuanFensP extends BaseProtocol {
	private Yf_UserB user;
	private List<Yf_YuanFensB> yuanfens;

	public Yf_UserB getUser() {
		return user;
	}

	public List<Yf_YuanFensB> getYuanfens() {
		return yuanfens;
	}
}
