/*
 * Builds the question-setting screen. QuestionPresenter loads a MatchQuestionsP, and setData fills
 * the invite message field, the selected questions and the category grid from it. The message
 * field becomes editable only when the response allows it; otherwise touching it opens a dialog
 * that leads to VIP purchase. Question views sit after a fixed first child of questionContainer,
 * so removeQuestion and the rebuild in setData are offset by one. Outcome callbacks and sendInvite
 * go to the QuestionListView set through setWidgetView, and the selected questions and categories
 * live in static QuestionState fields.
 */
package com.app.yuanfenzhishu;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.activity.base.BasePresenter;
import com.app.model.form.InviteForm;
import com.app.model.protocol.MatchQuestionsP;
import com.app.model.protocol.bean.YfQuestionsB;
import com.app.ui.BaseView;
import com.app.ui.BaseWidget;
import com.app.yuanfenzhishu.iview.QuestionListView;
import com.app.yuanfenzhishu.iview.QuestionView;
import com.app.yuanfenzhishu.presenter.QuestionPresenter;
import com.app.yuanfenzhishu.util.NoScrollGridView;
import com.app.yuanfenzhishu.util.QuestionCategoryAdapter;
import com.app.yuanfenzhishu.util.QuestionItemBuilder;
import com.app.yuanfenzhishu.util.QuestionState;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class YFSetQuestionWidget extends BaseWidget implements QuestionView {
	private QuestionListView mainView;
	private QuestionPresenter presenter;
	private QuestionItemBuilder questionItemBuilder;
	
	private LinearLayout scrollContainer;
	private LinearLayout questionContainer;
	private EditText messageEdit;
	private TextView tipView;
	
	private NoScrollGridView categoryGrid;
	private QuestionCategoryAdapter categoryAdapter;
	
	
	public YFSetQuestionWidget(Context context) {
		super(context);
	}
	public YFSetQuestionWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public YFSetQuestionWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void initView() {
		setContentView(R.layout.layout_yuanfen_zhishu_question_main);
		scrollContainer = (LinearLayout) findViewById(R.id.layout_scrollview_item);
		questionContainer = (LinearLayout)findViewById(R.id.linear_question_container);
		categoryGrid = (NoScrollGridView) findViewById(R.id.yf_category);
		messageEdit = (EditText)findViewById(R.id.editText_pre_hint);
		tipView=(TextView) findViewById(R.id.txtView_warning_tip);
		
		// The builder and the category adapter both get this widget, so they can call back into
		// it.
		questionItemBuilder = new QuestionItemBuilder(this);
		categoryAdapter = new QuestionCategoryAdapter(this);
		categoryGrid.setAdapter(categoryAdapter);
	}
	
	@Override
	public void setWidgetView(BaseView view) {
		mainView = (QuestionListView) view;
	}
	@Override
	protected void initData() {
	}
	@Override
	protected void addAction() {
	}

	/**
	 * Empties the static selection and the builder's state and asks the presenter to load again;
	 * the result comes back through setData.
	 */
	@Override
	public void refreshQuestions() {
		QuestionState.selectedQuestions.clear();
		presenter.loadQuestions();
		questionItemBuilder.clear();
	}
	
	@Override
	public BasePresenter getPresenter() {
		// Created once on first request and reused by submitInvite and showVipDialog.
		if (presenter == null) {
			presenter = new QuestionPresenter(this);
		}
		return presenter;
	}
	
	@Override
	public void requestDataFail() {
		mainView.requestDataFail();
	}
	@Override
	public void netUnable() {
		mainView.netUnable();
	}
	@Override
	public void showInfo() {
		mainView.showInfo();
	}
	@Override
	public void requestDataFinish() {
		mainView.requestDataFinish();
	}
	@Override
	public void showRequestError(String msg) {
		mainView.showRequestError(msg);
	}
	@Override
	public void setData(final MatchQuestionsP obj) {
		// A null invite message leaves an empty hint. submitInvite and getInviteTitle fall back to
		// this hint when the field is empty.
		messageEdit.setHint(obj.getInvite_message()==null ? "" : obj.getInvite_message());
		// Editing is only switched on here; setData never turns it off.
		if (obj.isCan_edit_yf_message()) {
			messageEdit.setCompoundDrawables(null, null, null, null);
			messageEdit.setFocusable(true);
			messageEdit.setEnabled(true);
		}
		// Each press sets the input type: TYPE_NULL plus the VIP dialog when editing is not
		// allowed, plain text otherwise. Returning false lets the EditText handle the touch as
		// usual.
		messageEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN ) {
					if (!obj.isCan_edit_yf_message()) {
						showVipDialog("开通包月写信或购买红豆即可自定义留言!");
						messageEdit.setInputType(InputType.TYPE_NULL);
					}else {
						messageEdit.setInputType(InputType.TYPE_CLASS_TEXT);
					}
				}
				return false;
			}
		});
		
		final List<YfQuestionsB> lBs = obj.getQuestions();
		tipView.setText(obj.getTip());
		// Keeps child 0, removes every view after it, then adds only questions whose
		// question_selected is non-zero. Each is built with its index in the full list, so indexes
		// can skip.
		if (lBs !=null && lBs.size()>0 ) {
			this.tipView.setVisibility(View.GONE);
			questionContainer.removeViews(1, questionContainer.getChildCount()-1);
			for (int i = 0; i < lBs.size(); i++) {
				if (lBs.get(i).getQuestion_selected()!=0) {
			    	questionContainer.addView(questionItemBuilder.createQuestionView(i, lBs.get(i), lBs.get(i).getAnswers()));
				}
		    }
		}else {
			// With no questions, the response's tip is shown; the existing question views stay as
			// they are.
			this.tipView.setVisibility(View.VISIBLE);
		}
		// Categories are placed in QuestionState before the adapter reloads and redraws.
		QuestionState.categories = obj.getCategories();
		categoryAdapter.loadCategories();
		categoryAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void sendInvite(InviteForm inviteForm) {
		// The analytics event is logged before the invite is handed to the host view.
		MobclickAgent.onEvent(getContext(), "10005");
		mainView.sendInvite(inviteForm);
	}
	
	public void submitInvite() {
			// An empty field sends the hint, which setData filled from the response's invite
			// message.
			presenter.submitInviteMessage(messageEdit.getText().length()==0 ? messageEdit.getHint().toString() : messageEdit.getText().toString());
	}
	public void removeQuestion(int index) {
		// index + 1 skips the fixed first child of questionContainer.
		questionContainer.removeViewAt(index+1);
	}

	/**
	 * Asks for confirmation before a removal; only the ok button passes obj to the builder's
	 * removeQuestion.
	 */
	public void showRemoveDialog(final Object obj) {
		final Dialog dialog = new Dialog(getContext(), R.style.dialog);
		View contentView = View.inflate(getContext(), R.layout.purchase_delete_dialog_tip, null);
		dialog.setContentView(contentView);
		((TextView)contentView.findViewById(R.id.txt_vipserver_power)).setText("\t\t少于1题将无法发起问答邀请，移除后请选择其他问题。\t\t");
		TextView ok = (TextView) contentView.findViewById(R.id.btn_pay_ok);
		TextView cancle = (TextView) contentView.findViewById(R.id.btn_pay_cancel);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				questionItemBuilder.removeQuestion(obj);
				dialog.cancel();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	public String getInviteTitle() {
		// Uses the same fallback as submitInvite: the typed text, or the hint when nothing is
		// typed.
		return messageEdit.getText().toString().length()>0 ? messageEdit.getText().toString() : messageEdit.getHint().toString() ;
	}
	public void showTip() {
		tipView.setVisibility(View.VISIBLE);
	}
	@Override
	public void finish() {
		mainView.finish();
	}
	
	/**
	 * Confirming closes the dialog and then opens the VIP purchase screen through the presenter's
	 * router; cancelling only closes it.
	 */
	public void showVipDialog(String message){
        final Dialog dialog=new Dialog(getContext(), R.style.dialog);
        View contentView=View.inflate(getContext(), R.layout.purchase_vip_dialog_tip, null);

        dialog.setContentView(contentView);
        ( (TextView)contentView.findViewById(R.id.txt_yfzs_send_dialog_title)).setText("开通服务");
        
        TextView messageTxt = (TextView)contentView.findViewById(R.id.txt_vipserver_power);
        messageTxt.setText("\t\t"+message+"\t\t");

        TextView ok= (TextView)contentView.findViewById(R.id.btn_pay_ok);
        ok.setText("开通");
        TextView cancle= (TextView)contentView.findViewById(R.id.btn_pay_cancel);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.cancel();
                presenter.getAppController().getFunctionRouter().openVipPurchase();
            }
        });
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
