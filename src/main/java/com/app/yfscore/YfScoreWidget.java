/*
 * Hosts the score list and acts as the YuanfenScoreView for a YuanfenScorePresenter it creates
 * itself. After creation it asks the presenter for cached scores, and results come back through
 * showYuanfenList. The presenter's other callbacks become navigation calls on the YfScoreView
 * screen or toasts.
 */
package com.app.yfscore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.app.activity.base.BasePresenter;
import com.app.main.manager.UsersManager;
import com.app.model.protocol.bean.Yf_YuanFensB;
import com.app.ui.BaseView;
import com.app.ui.BaseWidget;
import com.lanbetia.model.ModeMessageUser;
import com.norravio.main.R;

import java.util.List;

/**
 * 般配度列表：显示 YuanfenScorePresenter 从数据缓存取到的般配度(YuanfenScoreAdapter)，
 * 列表上的操作交给界面(YfScoreView)打开对应的界面。
 */
public class YfScoreWidget extends BaseWidget implements YuanfenScoreView {

	private YfScoreView scoreView;
	/**
	 * Created in onInitView, so getPresenter returns null before that.
	 */
	private YuanfenScorePresenter presenter;
	private YuanfenScoreAdapter adapter;
	private ListView listView;

	public YfScoreWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setWidgetView(BaseView view) {
		super.setWidgetView(view);
		scoreView = (YfScoreView) view;
	}

	@Override
	public BasePresenter getPresenter() {
		return presenter;
	}

	@Override
	protected void onInitView() {
		inflateLayout(R.layout.widget_yfscore);
		listView = (ListView) findViewById(R.id.list_yfscore);
		presenter = new YuanfenScorePresenter(this);
	}

	@Override
	protected void addViewAction() {
	}

	@Override
	protected void onAfterCreate() {
		presenter.loadCachedYuanfen();
	}

	@Override
	public void showYuanfenList(List<Yf_YuanFensB> list) {
		// The adapter is built on the first result and reused after that, so later loads only swap
		// its data.
		if (adapter == null) {
			adapter = new YuanfenScoreAdapter(getContext(), presenter, list);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(list);
			adapter.notifyDataSetChanged();
		}
		// Called after every update, whichever branch ran.
		scoreView.onDataLoaded();
	}

	@Override
	public void refreshResult() {
		// Reloads from the same cache as the first load.
		presenter.loadCachedYuanfen();
	}

	@Override
	public void showAnswerQuestion() {
		scoreView.toAnswer();
	}

	/** 邀请已发出：到和对方的私信里看 */
	@Override
	public void showSetQuestions() {
		// Shares the chat path with openSendView.
		openSendView();
	}

	@Override
	public void onInviteUnavailable() {
		showToast(getContext().getString(R.string.yf_invite_unavailable));
	}

	@Override
	public void onInviteStarted() {
		startRequestData();
	}

	/** 私信对象是对方 */
	@Override
	public void openSendView() {
		ModeMessageUser chatter = new ModeMessageUser();
		// Only the uid is filled in. The chatter is stored in UsersManager before toChat so it is
		// in place when the chat screen opens.
		chatter.setUid(presenter.getTargetUser().getUid());
		UsersManager.getInstance().set_userChatter(chatter);
		scoreView.toChat();
	}

	@Override
	public void openAnswerView() {
		scoreView.toCheckAnswer();
	}
}
