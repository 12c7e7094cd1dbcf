/*
 * Plain holder filled by its setters while the registration questions are built. answer stays null
 * until setAnswer is called, and types links the question back to the UserDataType it fills.
 */
package com.lanbetia.model;

import com.lanbetia.userregister.UserRegisterManager.UserDataType;

/**
 * 注册时的一个资料问题：types 是资料项，question 是题目（HTML），answer 是选中的答案。
 */
public class ModeUserRegisterQuestion {

	private UserDataType types;
	private String question;
	private String answer;

	public UserDataType getTypes() {
		return types;
	}

	public void setTypes(UserDataType types) {
		this.types = types;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
