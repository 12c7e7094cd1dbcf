/*
 * Hosts the question-picking screen: a pull-to-refresh question list fed by QuestionListAdapter
 * and a category grid fed by QuestionCategoryAdapter, both tied to one QuestionMainPresenter.
 * Choosing a category sets it on the presenter and reloads the list, and pulling up from the end
 * loads more. Request outcomes end the refresh state and are passed on to the MainQuestionView set
 * through setWidgetView. The Back key is intercepted so that unsaved changes can be confirmed
 * before closing.
 */
package com.app.yuanfenzhishu;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.base.BasePresenter;
import com.app.ui.BaseView;
import com.app.ui.BaseWidget;
import com.app.yuanfenzhishu.iview.MainQuestionView;
import com.app.yuanfenzhishu.iview.QuestionSetView;
import com.app.yuanfenzhishu.presenter.QuestionMainPresenter;
import com.app.yuanfenzhishu.util.NoScrollGridView;
import com.app.yuanfenzhishu.util.QuestionCategoryAdapter;
import com.app.yuanfenzhishu.util.QuestionListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class YFSetQuestionMainWidget extends BaseWidget implements QuestionSetView {
	private MainQuestionView questionView;
	private QuestionMainPresenter presenter;
	private QuestionListAdapter questionAdapter;
	private PullToRefreshListView listView;
	private QuestionCategoryAdapter categoryAdapter;
	private NoScrollGridView categoryGrid;
    /**
     * Set from outside and sent unchanged by submitInviteTitle; it stays null if never set.
     */
    private String inviteTitle;
	/**
	 * onKeyDown reads this to decide whether Back asks for confirmation; it is cleared when the
	 * widget closes through Back.
	 */
	public boolean hasUnsavedChanges = false;
    private View popView;

	public YFSetQuestionMainWidget(Context context) {
		super(context);
	}

	public YFSetQuestionMainWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YFSetQuestionMainWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Each outcome callback first ends the pull-to-refresh state, so the loading indicator does
	 * not stay up, then forwards to the host view.
	 */
	@Override
	public void requestDataFail() {
		listView.onRefreshComplete();
		questionView.requestDataFail();
	}
    public void setInviteTitle(String title){
		this.inviteTitle = title;
	}

	@Override
	public void netUnable() {
		listView.onRefreshComplete();
		questionView.netUnable();
	}
	
	@Override
	public void showInfo() {
		questionView.showInfo();
	}
	
	@Override
	public void requestDataFinish() {
		listView.onRefreshComplete();
		questionView.requestDataFinish();
	}
	
	@Override
	public void showRequestError(String msg) {
		listView.onRefreshComplete();
		questionView.showRequestError(msg);
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.layout_yuanfen_zhishu_question_selector);
		listView = (PullToRefreshListView)findViewById(R.id.prl_set_question);
		// Only pull-up from the end is enabled, which matches the listener below, where pull-down
		// does nothing.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setShowIndicator(false);
		// The list adapter receives the presenter field as it stands when initView runs, so
		// getPresenter must have created it by then.
		questionAdapter = new QuestionListAdapter(listView.getListView(), presenter, this);
		categoryGrid = (NoScrollGridView) findViewById(R.id.yf_category_choose);
        popView = findViewById(R.id.view_for_pop);
		listView.setAdapter(questionAdapter);
	}
	@Override
	public void setWidgetView(BaseView view) {
		questionView = (MainQuestionView) view;
	}
	
	@Override
	protected void initData() {
		categoryAdapter=new QuestionCategoryAdapter(this);
		// Categories are loaded into the adapter before it is attached to the grid.
		categoryAdapter.loadCategories();
		categoryGrid.setAdapter(categoryAdapter);
	}
	
	/**
	 * Does the same as onCategorySelected without updating the host view's category display.
	 */
	public void setCategoryId(int id) {
		presenter.setCategoryId(id);
		questionAdapter.reload();
	}

	@Override
	protected void addAction() {
		// Pulling up asks the adapter to page in more questions.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                questionAdapter.loadMore();
			}
		});
	}
	
	@Override
	public BasePresenter getPresenter() {
		// Created once on first request; the adapters and submitInviteTitle all use this same
		// instance.
		if (presenter == null) {
			presenter = new QuestionMainPresenter(this);
		}
		return presenter;
	}
	@Override
	public void getDataSuccess() {
		// The presenter reports that data arrived, and the adapter renders it.
		questionAdapter.showData();
	}
	
	@Override
	public void onCategorySelected(int id, String title) {
		questionView.showCategory(id, title);
		presenter.setCategoryId(id);
		questionAdapter.reload();
	}
	@Override
	public void onQuestionChanged() {
		questionView.onQuestionChanged();
	}
	
	public void submitInviteTitle(){
		presenter.submitInviteTitle(inviteTitle);
	}
	@Override
	public void finish() {
		questionView.finish();
	}
	
	/**
	 * Back closes the widget and is consumed; with unsaved changes it asks first, and choosing
	 * "继续" keeps the widget open with the changes still marked unsaved. Other keys are left to
	 * the view.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedChanges) {
                final Dialog dialog = new Dialog(getContext(), R.style.dialog);
			    View contentView = View.inflate(getContext(), R.layout.purchase_delete_dialog_tip, null);
			    dialog.setContentView(contentView);
			    ((TextView)contentView.findViewById(R.id.txt_vipserver_power)).setText("您尚未完成问题设置，是否放弃操作");
			    TextView ok = (TextView) contentView.findViewById(R.id.btn_pay_ok);
			    TextView cancle = (TextView) contentView.findViewById(R.id.btn_pay_cancel);
			    ok.setText("放弃");
			    cancle.setText("继续");
			    ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         // The widget is finished and the flag cleared only when "放弃" is chosen.
                         YFSetQuestionMainWidget.this.finish();
                         hasUnsavedChanges = false;
                         dialog.cancel();
                    }
                });
			cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
			 dialog.show();
		   }else{
               // No changes, so the widget closes at once.
               hasUnsavedChanges = false;
               finish();
           }
		}else {
			 return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
