/*
 * Shows the user's private messages and followers as two tabs that share one pull-to-refresh list,
 * swapping adapters when the radio group changes. The shared messageType field decides which
 * adapter refresh, pull-up paging and the action-sheet delete act on. Pull-down and onResume both
 * go through refresh(), and pull-up either asks the message adapter for its next page or runs
 * NoDataTask to end the refresh with a toast. ignoreAll sends a server request and refreshes the
 * current tab when it succeeds; the banner button and the helper dialog both lead to it.
 */
package com.lanbetia.tab3.messages;

import android.app.Dialog;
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
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.BaseListActivity;
import com.app.constants.Constants;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.service.push.SPManager;
import com.app.util.net.HttpClientUtil;
import com.app.widget.expansion.ActionSheet;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanbetia.model.ModeFollower;
import com.lanbetia.model.ModeMessageUser;
import com.lanbetia.model.ModeMessages;
import com.lanbetia.tab2.search.UserDetails;

import java.util.LinkedList;

import org.apache.http.Header;

/**
 * Implements ActionSheet.OnActionSheetSelected so that onClick(int) receives the chosen
 * action-sheet button; button 0 deletes through the current tab's adapter.
 */
public class MessagesNew extends BaseListActivity implements ActionSheet.OnActionSheetSelected {
	String uid;
	
	
	MessagesNewItemAdapter adapterMessage;
	MessagesNewFllowerItemAdapter adapterFllower;
	
	PullToRefreshListView mPullRefreshListView;
	
	/**
	 * Queue drained from the front by getSearchItem, so each item is handed out once.
	 */
	LinkedList<ModeMessageUser> messagesUserList;
	LinkedList<ModeFollower> followerList;
	ScrollView _scrollview_main;
	/**
	 * Receives the batch of up to 20 items that initFollowerData moves out of messagesUserList.
	 */
	LinkedList<ModeMessageUser> _mListItems; 
	
	public enum MESSAGETYPE  {MESSAGES,FOLLOW};
	/**
	 * Starts on the messages tab; changeFragment is the only place that switches it.
	 */
	MESSAGETYPE messageType = MESSAGETYPE.MESSAGES;
	int _index = 0;
	/**
	 * Stays "0" until onCreate reads the logged-in uid.
	 */
	String uidOwner = "0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages);
		topBanner();
		uidOwner  = UsersManager.getInstance().getUid();
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		_mListItems = new LinkedList<ModeMessageUser>();
		// Uses the same test as pull-up: on the follower tab, or when the current page is above
		// the total (page 3 of 2), the refresh just completes; otherwise the next page is
		// requested.
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (messageType == MESSAGETYPE.FOLLOW || adapterMessage.getCureentPage() > adapterMessage.getTotalPages()) {
					mPullRefreshListView.onRefreshComplete();
				}else{
					adapterMessage.getMessages();
				}
			}
		});
		// BOTH turns on pull-down for a full refresh and pull-up for the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {  
            @Override  
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {  
            	refresh();
            }  
  
            @Override  
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {  
            	// When no pages remain (or on the unpaged follower tab), onRefreshComplete runs from NoDataTask's onPostExecute,
            	// after this listener has returned, rather than directly here.
            	if (messageType == MESSAGETYPE.FOLLOW || adapterMessage.getCureentPage() > adapterMessage.getTotalPages()) {
    				new NoDataTask().execute();
    			}else{
    				adapterMessage.getMessages();
    			}
            }  
        });
		
		
		RadioGroup group = (RadioGroup) this.findViewById(R.id.rb_group);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the checked id back from the group rather than using checkedId; left
				// selects messages and right selects followers.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.rb_left:
					changeFragment(0);
					break;
				case R.id.rb_right:
					changeFragment(1);
					break;
				default:
					break;
				}
			}
		});
		// The adapters are built after the listeners are registered; onResume runs after onCreate,
		// so its refresh() finds them set.
		adapterMessage =  new MessagesNewItemAdapter(this);
		adapterFllower  = new MessagesNewFllowerItemAdapter(this);
		
	}
	
	@Override
	public void setProgressBarHide() {
		ProgressBar progressbar = (ProgressBar)findViewById(R.id.progressBar1);
		if(progressbar != null){
			progressbar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setProgressBarShow() {
		ProgressBar progressbar = (ProgressBar)findViewById(R.id.progressBar1);
		if(progressbar != null){
			progressbar.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The messages tab calls init() before loading, while the follower tab loads without a reset.
	 * Both show the progress bar and leave hiding it to setProgressBarHide.
	 */
	private void changeFragment(int index){
		if(index == 0){
			setProgressBarShow();
			messageType = MESSAGETYPE.MESSAGES;
			adapterMessage.init();
			mPullRefreshListView.setAdapter(adapterMessage);
			adapterMessage.getMessages();
		}else if(index == 1){
			setProgressBarShow();
			messageType = MESSAGETYPE.FOLLOW;
			mPullRefreshListView.setAdapter(adapterFllower);
			adapterFllower.getFollow();
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		Constants.isAvateDialogShow = true;
		refresh();
	}
	/**
	 * On the messages tab, init and resetPages come before getMessages so paging restarts from the
	 * first page. The follower tab has no paging and just reloads.
	 */
	public void refresh(){
		if(messageType == MESSAGETYPE.MESSAGES){
			 adapterMessage.init();
			 adapterMessage.resetPages();
			 adapterMessage.getMessages();
			 mPullRefreshListView.setAdapter(adapterMessage);
		}else if(messageType == MESSAGETYPE.FOLLOW){
			 adapterFllower.getFollow();
			 mPullRefreshListView.setAdapter(adapterFllower);
		}
	}
	/**
	 * The right button is hidden for sex 1 and shown with the ignore-all handler for sex 0. For
	 * any other value, or no owner, it keeps its layout visibility.
	 */
	public void topBanner(){
		Button right = (Button) findViewById(R.id.top_right);
		if(UsersManager.getInstance().get_userOwner()!=null&&UsersManager.getInstance().get_userOwner().getSex()==1){
			right.setVisibility(View.GONE);
		}
		TextView tv = (TextView) findViewById(R.id.top_center);
		if(tv!=null){
			tv.setText("私信");
		}
		if(UsersManager.getInstance().get_userOwner() != null&&UsersManager.getInstance().get_userOwner().getSex()==0){
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Constants.current_badge_num = 0;//messages空 清除messages蓝点
					ignoreAll();
				}
			});
		}
	}
	public ModeMessageUser getSearchItem() {
		// Returns null once the queue is empty, which ends the loop in initFollowerData.
		return (!messagesUserList.isEmpty()) ? messagesUserList.removeFirst() : null;
	}

	

	/**
	 * Clearing Constants.isRefresh keeps initMessageHelper from showing its dialog while it is
	 * false.
	 */
	void transfer(int num, String uid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		intent.putExtras(bundle);
		intent.setClass(MessagesNew.this, MessagesUser.class);
		startActivity(intent);
		Constants.isRefresh = false;
	}

	void transferUser(String uid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		intent.putExtras(bundle);
		intent.setClass(MessagesNew.this, UserDetails.class);
		startActivity(intent);
	}

	public void initUI() {
		final Button ring = (Button) findViewById(R.id.search_userdetail_button_ring);
		ring.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ring.setBackgroundDrawable(getResources().getDrawable(R.drawable.__background_gray));
			}
		});
	}

	/**
	 * setSaturation(0) turns the image grayscale. mutate() keeps the filter from reaching other
	 * drawables loaded from the same resource.
	 */
	public Drawable gray(int id) {
		Drawable normal = getResources().getDrawable(id);
		normal.mutate();
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.setSaturation(0);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cMatrix);
		normal.setColorFilter(colorFilter);
		return normal;
	}

	private void init() {
		_scrollview_main = (ScrollView) findViewById(R.id.scrollview_main);
		_scrollview_main.smoothScrollTo(0, 20);
		final Button button = (Button) findViewById(R.id.buttoninformation);
	}

	/**
	 * Results come back through onActivityResult under the given requestCode. A null button gets
	 * no listener.
	 */
	private void buttonClickEvent(Button _button, final int requestCode, final Class<?> _class) {
		if (_button != null) {
			_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MessagesNew.this, _class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", MessagesNew.this.toString());
					intent.putExtras(bundle);
					startActivityForResult(intent, requestCode);
				}
			});
		}
	}


	/**
	 * Clears _mListItems and moves at most 20 items into it, stopping early when the queue runs
	 * out. For example, with 7 queued, 7 are moved and the queue is left empty.
	 */
	public void initFollowerData() {
		int x = 0;
		int count = 20;
		_mListItems.clear();
		ModeMessageUser _item;
		for (int i = 0; i < count; i++) {
			if (messagesUserList.size()>= 0) {
				_item = getSearchItem();
				if (_item == null) {
					break;
				}
				_mListItems.add(_item);
				x++;
			}
		}

	}

	public void initMessageHelper (final ModeMessages modemsg){
		
		boolean helper_used = SPManager.getInstance(this,"tip_msg").getBoolean("helper");
		// The dialog needs isRefresh true, the helper preference unset, and an owner whose sex is
		// not 1.
		if(Constants.isRefresh==true&&helper_used==false && UsersManager.getInstance().get_userOwner()!=null && UsersManager.getInstance().get_userOwner().getSex() != 1){
			final Dialog dialog = new Dialog(this, R.style.dialog);
			View view = View.inflate(this, R.layout.message_helper_dialog, null);
			// Fills in the total, the total minus the unpaid-group count, and the unpaid-group
			// count; for a total of 10 and 4 unpaid, that gives 10, 6 and 4.
			String msg = String.format("亲，"+getResources().getString(R.string.app_name)
					+"小助手发现你收到未读消息总数%d封，有%d未读私信%d封是普通的招呼消息，为提高未读私信的处理能力，你是否愿意使用缘分小助手批量处理这些招呼信件？", 
					modemsg.getTotal_unaccepted_num(),modemsg.getTotal_unaccepted_num()-modemsg.getUnpaid_group_unread_num(),
					modemsg.getUnpaid_group_unread_num());
			TextView msginfo = (TextView) view.findViewById(R.id.txt_messager_info);
			msginfo.setText(msg);
			Button btn_use_helper =  (Button) view.findViewById(R.id.btn_use_helper);
			Button btn_cancle_helper = (Button) view.findViewById(R.id.btn_cancel_helper);
			dialog.setCancelable(false);
			dialog.setContentView(view);
			// Cleared as soon as the dialog is built so it is not stacked again; only the cancel
			// button sets it back to true.
			Constants.isRefresh = false;
			btn_cancle_helper.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					dialog.cancel();
					 Constants.isRefresh = true;
				}
			});
			btn_use_helper.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					dialog.cancel();
					// Saving the preference stops the dialog from ever showing again, even after a
					// later refresh.
					SPManager.getInstance(MessagesNew.this,"tip_msg").putBoolean("helper", true);
					ignoreAll();
				}
				
			});
			dialog.show();
		}
	}
	
	/**
	 * Only a successful response reloads the current tab; a failure leaves the list as it was.
	 */
	public void  ignoreAll() {
		HttpClientUtil.ignore(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] content) {
				refresh();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] content, Throwable ex) {
			}
		});
	}

	@Override
	public void onClick(int whichButton) {
		switch (whichButton) {
		case 0:
			// Deletes through whichever adapter the current tab uses.
			if(messageType == MESSAGETYPE.MESSAGES){
				adapterMessage.deleteMessage();
			}else if(messageType == MESSAGETYPE.FOLLOW){
				adapterFllower.deletefollower();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs a 5 ms background sleep so that onRefreshComplete and the toast run later on the UI
	 * thread. Its null result is passed along but not read.
	 */
	private class NoDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshListView.onRefreshComplete();
			Show.ToastMakeText(MessagesNew.this, "没有更多信息!", false);
			super.onPostExecute(result);
		}
		
	}
	
}
