/*
 * Reply listing, as plain strings, the questions the current user has set.
 */
package com.app.model.protocol;

import java.util.List;

/**
 * 邀请对方回答的问题：results 是我设置的问题。
 */
public class Yf_InvateQuetionP extends BaseProtocol {
	private List<String> results;

	public List<String> getResults() {
		return results;
	}
}
