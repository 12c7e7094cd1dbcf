/*
 * Read-only model of one match question parsed from the reply; expect and answer are indexes into
 * options, with index 0 the first option, so check them against the -1 values before using them to
 * index options.
 */
package com.app.model.protocol.bean;

import java.util.List;

/**
 * 一个缘分问题：谁回答(answer_uid)、题目和选项、出题人期望的选项(expect，给回答者看时为 -1)、
 * 回答者选的项(answer，未答为 -1)，答过才有 result。
 */
public class Yf_YuanFensB {
	private String qid;
	private String answer_uid;
	private String question;
	private List<String> options;
	private int expect;
	private int answer;
	private Yf_ResultB result;

	public String getQid() {
		return qid;
	}

	public String getAnswer_uid() {
		return answer_uid;
	}

	public String getQuestion() {
		return question;
	}

	public List<String> getOptions() {
		return options;
	}

	public int getExpect() {
		return expect;
	}

	public int getAnswer() {
		return answer;
	}

	public Yf_ResultB getResult() {
		return result;
	}
}
