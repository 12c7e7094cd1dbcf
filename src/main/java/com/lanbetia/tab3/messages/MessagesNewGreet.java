/*
 * A private-message screen that shows a paged conversation list in a pull-to-refresh view.
 * MessagesNewGreetAdapter loads and holds the pages. onCreate wires the list listeners and creates
 * the adapter, and onResume then calls refresh, which resets the adapter's pages, loads the first
 * one and attaches the adapter. Pulling up or reaching the last item loads the next page, until
 * the adapter's current page is past its total. The action sheet callback onClick lets the user
 * delete a message.
 */
package com.lanbetia.tab3.messages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.constants.Constants;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.widget.expansion.ActionSheet;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norravio.main.R;
import com.lanbetia.model.ModeFollower;
import com.lanbetia.model.ModeMessageUser;
import com.lanbetia.tab2.search.UserDetails;

import java.util.LinkedList;

public class MessagesNewGreet extends Activity  implements
		ActionSheet.OnActionSheetSelected{
	/**
	 * Only MESSAGES is used in this class; messageType is never changed here.
	 */
	public enum MESSAGETYPE {
		MESSAGES, FOLLOW
	}

	public void setProgressBarHide() {
		ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		if (progressBar1 != null) {
			progressBar1.setVisibility(View.GONE);
		}
	}

	public void setProgressBarShow() {
		ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		if (progressBar1 != null) {
			progressBar1.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the list is reloaded from the first page each
		// time.
		Constants.isAvateDialogShow = true;
		refresh();
	}

	ScrollView _scrollview_main;
	String uid;
	LinkedList<ModeMessageUser> _mListItems;
	LinkedList<ModeFollower> followerList;

	MESSAGETYPE messageType = MESSAGETYPE.MESSAGES;

	void transfer(int num, String uid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		bundle.putString("path", "greet");
		intent.putExtras(bundle);
		intent.setClass(this, MessagesUser.class);

		startActivity(intent);
		// Marks that no refresh is needed while the MessagesUser screen, opened with path "greet",
		// is in front.
		Constants.isRefresh = false;
	}

	void transferUser(String uid) {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		intent.putExtras(bundle);
		intent.setClass(this, UserDetails.class);
		startActivity(intent);// UserDetails

	}

	LinkedList<ModeMessageUser> messagesUserList;
	MessagesNewGreetAdapter adapterMessage;

	PullToRefreshListView mPullRefreshListView;

	int _index = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_greet);

		topBanner();
		uidOwner = UsersManager.getInstance().getUid();
		_mListItems = new LinkedList<ModeMessageUser>();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Once the current page is past the total page count, no more requests are
						// sent.
						if (adapterMessage.getCureentPage() > adapterMessage
								.getTotalPages()) {

							// 设置没有更多数据了，隐藏刷新图标
							mPullRefreshListView.onRefreshComplete();
						} else {
							adapterMessage.getMessages();
						}

					}
				});

		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refresh();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (adapterMessage.getCureentPage() > adapterMessage
								.getTotalPages()) {
							// The refresh is ended from onPostExecute, after this pull callback
							// has returned, rather than directly inside it. The toast tells the
							// user there is no more data.
							new NoDataTask()
									.execute();
						} else {
							adapterMessage.getMessages();
						}
					}

				});

		
		// Must be created in onCreate, because onResume calls refresh right after and refresh uses
		// adapterMessage. The list listeners read this field only when they fire.
		adapterMessage = new MessagesNewGreetAdapter(
				MessagesNewGreet.this);
		
	}

	private class NoDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshListView.onRefreshComplete();
			Show.ToastMakeText(MessagesNewGreet.this, "没有更多信息!", false);
			super.onPostExecute(result);
		}
	}

	public void refresh() {
		// Resets paging first, so the following getMessages fetches from the start.
		adapterMessage.resetPages();
		adapterMessage.getMessages();
		mPullRefreshListView.setAdapter(adapterMessage);

	}

	/**
	 * topbar
	 */
	public void topBanner() {
		// 左右返回按钮绑定事件
		TextView left = (TextView) findViewById(R.id.top_left);
		TextView right = (TextView) findViewById(R.id.top_right);
		TextView center = (TextView) findViewById(R.id.top_center);
		if (center != null) {
			center.setText("私信");
		}
		if (left != null) {

			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		if (right != null) {
			
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					refresh();
					
				}
			});
		}
	}

	private void init() {

		_scrollview_main = (ScrollView) findViewById(R.id.scrollview_main);
		_scrollview_main.smoothScrollTo(0, 20);

		Button button;
		button = (Button) findViewById(R.id.buttoninformation);

	}

	public ModeMessageUser getSearchItem() {
		// Takes items from the front of messagesUserList, one per call, and returns null once the
		// list is empty.
		if (!messagesUserList.isEmpty())
			return messagesUserList.removeFirst();
		else
			return null;
	}

	private void buttonClickEvent(Button _button, final int requestCode,
			final Class<?> _class) {

		if (_button != null) {
			_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(MessagesNewGreet.this, _class);

					Bundle bundle = new Bundle();
					bundle.putString("uid", MessagesNewGreet.this.toString());
					intent.putExtras(bundle);

					startActivityForResult(intent, requestCode);
				}
			});

		}

	}



	@Override
	public void onClick(int whichButton) {
		// Only option 0 deletes a message; any other choice does nothing.
		switch (whichButton) {
		case 0:
			adapterMessage.deleteMessage();
			break;
		default:
			break;
		}
	}
	public void initUI() {
		final Button ring = (Button) findViewById(R.id.search_userdetail_button_ring);
		ring.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ring.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.__background_gray));

			}
		});
	}

	public Drawable gray(int id) {

		Drawable drawable = getResources().getDrawable(id);
		// mutate gives this drawable its own state, so the color filter does not change other
		// drawables loaded from the same resource.
		drawable.mutate();
		ColorMatrix cMatrix = new ColorMatrix();
		// A saturation of 0 turns the drawable grayscale.
		cMatrix.setSaturation(0);

		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(
				cMatrix);
		drawable.setColorFilter(colorFilter);
		return drawable;
	}

	public void initFollowerData() {

		int x = 0;

		// Moves at most 20 items into _mListItems. For example, with 7 items the loop moves all 7
		// and returns when getSearchItem gives null. With 30 items it moves 20 and leaves 10.
		int count = 20;
		_mListItems.clear();

		for (int i = 0; i < count; i++) {
			if (messagesUserList.size() >= 0) {

				ModeMessageUser _item = getSearchItem();
				if (_item == null) {
					return;
				} else {
					_mListItems.add(_item);
					x += 1;
				}

			} else {
				return;
			}
		}

	}

	/**
	 * Stays "0" until onCreate replaces it with the signed-in user's uid.
	 */
	String uidOwner = "0";

}
