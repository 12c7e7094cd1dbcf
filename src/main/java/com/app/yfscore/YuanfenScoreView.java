/*
 * Callbacks a YuanfenScorePresenter drives: it delivers the score list, asks for a refresh,
 * reports invite outcomes and asks for the question, chat or answer screens.
 */
package com.app.yfscore;

import com.app.model.protocol.bean.Yf_YuanFensB;
import com.app.ui.BaseView;

import java.util.List;

/**
 * YuanfenScorePresenter 的结果交给它：列表、要回答的问题、邀请的结果、要打开的界面。
 */
public interface YuanfenScoreView extends BaseView {

	void showYuanfenList(List<Yf_YuanFensB> list);

	void refreshResult();

	void showAnswerQuestion();

	void showSetQuestions();

	void onInviteUnavailable();

	void onInviteStarted();

	void openSendView();

	void openAnswerView();
}
