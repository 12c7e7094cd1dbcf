/*
 * Every base hook that reads main is overridden here to use greet, so the base field main is never
 * needed by this adapter.
 */
package com.lanbetia.tab3.messages;

import com.app.main.manager.UsersManager;
import com.app.util.net.HttpClientUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanbetia.model.ModeMessageUser;
import com.lanbetia.model.ModeMessages;

/**
 * 招呼消息列表：Constants.Messagegreet(page) 的分页、删除，点行进入聊天，点头像看资料。
 * Rows, paging and deletion are those of MessagesNewItemAdapter; only the request and the screen
 * it reports to differ, and there is no greeting group row.
 */
public class MessagesNewGreetAdapter extends MessagesNewItemAdapter {

	MessagesNewGreet greet;

	public MessagesNewGreetAdapter(MessagesNewGreet main) {
		super(main);
		this.greet = main;
		// Deletions go to this path plus the uid; uid "42" gives "/api/messages/greets/42".
		deletePath = "/api/messages/greets/";
	}

	@Override
	protected void request(int page, AsyncHttpResponseHandler res) {
		HttpClientUtil.messagesGreet(page, res);
	}

	@Override
	protected void onRequestEnd() {
		greet.mPullRefreshListView.onRefreshComplete();
		greet.setProgressBarHide();
	}

	/**
	 * Leaving this empty keeps showGreetGroup false, so getCount equals the list size and position
	 * 0 is an ordinary row.
	 */
	@Override
	protected void onFirstPage(ModeMessages msr) {
	}

	@Override
	protected void openChat(ModeMessageUser item) {
		UsersManager.getInstance().set_userChatter(item);
		greet.transfer(item.getUnaccepted_num(), item.getUid());
	}

	@Override
	protected void openUser(String uid) {
		greet.transferUser(uid);
	}
}
