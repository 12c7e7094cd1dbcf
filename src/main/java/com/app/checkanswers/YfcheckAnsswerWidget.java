/*
 * After creation, takes the answer data stored under "yf_answer" in DataCache. It fills in the
 * question, the chosen answer, the expected answer and, when present, the result description.
 */
package com.app.checkanswers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.app.model.DataCache;
import com.app.model.protocol.bean.Yf_AnswerData;
import com.app.model.protocol.bean.Yf_YuanFensB;
import com.app.ui.BaseWidget;
import com.norravio.main.R;

import java.util.List;

/**
 * 查看答案：显示般配度列表放进数据缓存("yf_answer")的那条问题、回答者选的答案和出题人期望的答案。
 */
public class YfcheckAnsswerWidget extends BaseWidget {

	public YfcheckAnsswerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onInitView() {
		inflateLayout(R.layout.widget_yfcheckanswer);
	}

	@Override
	protected void addViewAction() {
	}

	@Override
	protected void onAfterCreate() {
		// When nothing is stored, the method returns and the layout's text stays as it is.
		Yf_AnswerData data = (Yf_AnswerData) DataCache.getInstance().get("yf_answer", true);
		if (data == null)
			return;
		Yf_YuanFensB q = data.getYuanFensB();
		// getAnswer and getExpect are indexes into options; a negative index puts an empty string
		// into the formatted line.
		List<String> options = q.getOptions();
		((TextView) findViewById(R.id.tv_yf_question)).setText(q.getQuestion());
		((TextView) findViewById(R.id.tv_yf_answer)).setText(getContext().getString(R.string.yf_answer_is,
				q.getAnswer() >= 0 ? options.get(q.getAnswer()) : ""));
		((TextView) findViewById(R.id.tv_yf_expect)).setText(getContext().getString(R.string.yf_expect_is,
				q.getExpect() >= 0 ? options.get(q.getExpect()) : ""));
		if (q.getResult() != null)
			((TextView) findViewById(R.id.tv_yf_result)).setText(q.getResult().getDesc());
	}
}
