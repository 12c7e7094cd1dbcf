/*
 * Navigation callbacks the score widget uses to ask its screen to open another screen, plus a
 * notice that list data arrived.
 */
package com.app.yfscore;

import com.app.ui.BaseView;

/**
 * 般配度界面：列表上的操作要打开的界面。
 */
public interface YfScoreView extends BaseView {

	void toAnswer();

	void toChat();

	void toMessage();

	void toCheckAnswer();

	void toScore();

	void onDataLoaded();
}
