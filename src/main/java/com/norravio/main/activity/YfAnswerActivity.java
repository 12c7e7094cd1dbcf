/*
 * Lets the user answer one cached question. onAfterCreate takes the question from DataCache and
 * builds one radio button per option, and submit() sends the index of the chosen option. The
 * server's reason text is shown in either case, and the screen closes only when the reply's error
 * is 0.
 */
package com.norravio.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.activity.YFBaseActivity;
import com.app.controller.DataServiceProvider;
import com.app.controller.ResponseCallback;
import com.app.model.DataCache;
import com.app.model.protocol.Yf_YuanFensP;
import com.app.model.protocol.bean.Yf_YuanFensB;
import com.app.ui.BaseWidget;
import com.norravio.main.R;

/**
 * 回答对方的缘分问题：题目取自数据缓存("yf_question")，选一项后提交到服务器，显示服务器的结果。
 */
public class YfAnswerActivity extends YFBaseActivity {

	private Yf_YuanFensB question;
	private RadioGroup options;

	@Override
	protected BaseWidget onCreateWidget() {
		return null;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		setLeftIcon(R.drawable.back_arrow, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);
		setTitleText(getString(R.string.yf_answer_title));
		// The question must be cached under "yf_question" before launch; without it the screen
		// closes at once.
		question = (Yf_YuanFensB) DataCache.getInstance().get("yf_question", true);
		if (question == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_yf_question)).setText(question.getQuestion());
		options = (RadioGroup) findViewById(R.id.rg_yf_options);
		for (int i = 0; i < question.getOptions().size(); i++) {
			RadioButton rb = new RadioButton(this);
			// Ids start at 1 because getCheckedRadioButtonId returns -1 when nothing is chosen;
			// option i gets id i+1, so the third option has id 3.
			rb.setId(i + 1);
			rb.setText(question.getOptions().get(i));
			options.addView(rb);
		}
		findViewById(R.id.btn_yf_answer_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// With no choice the checked id is -1, so any id of 0 or less means nothing was picked.
		if (options.getCheckedRadioButtonId() <= 0) {
			showToast(getString(R.string.yf_answer_choose));
			return;
		}
		showProgress(R.string.yf_answer_sending, true);
		// Subtracting 1 turns the id back into the option's zero-based index.
		DataServiceProvider.getDataService().answerQuestion(question.getQid(), options.getCheckedRadioButtonId() - 1,
				new ResponseCallback<Yf_YuanFensP>() {
					@Override
					public void onResult(Yf_YuanFensP obj) {
						hideProgress();
						// A null reply is treated as a network failure.
						if (obj == null) {
							netUnable();
						} else {
							showToast(obj.getError_reason());
							if (obj.getError() == 0)
								finish();
						}
					}
				});
	}
}
