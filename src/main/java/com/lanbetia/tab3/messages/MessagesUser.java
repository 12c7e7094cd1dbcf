/*
 * Runs one private-message conversation screen between the logged-in owner and a chatter, both
 * fetched from UsersManager when the screen is created. If there is no chatter, the screen closes
 * and the main frame switches to its messages tab. Otherwise it wires the send and reply buttons,
 * clears that chatter's top pop-up entry and builds a pull-to-refresh list backed by
 * MessagesUserNewItemAdapter, which reloads chat messages on every resume. Permission checks
 * combine the owner's ModeUser fields with per-owner boolean flags kept in MainApplication under
 * keys of the form owner uid plus a suffix. Those checks decide whether the input form, a tip row
 * or a reply row is shown, and results from the nickname, avatar and camera screens come back
 * through onActivityResult to run the check again.
 */
package com.lanbetia.tab3.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.AActivity;
import com.app.MainApplication;
import com.app.camera.CameraManager;
import com.app.camera.OnUploadComplete;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.AppManager;
import com.app.main.manager.Logg;
import com.app.main.manager.SearchManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norravio.main.R;
import com.lanbetia.main.MainFrame;
import com.lanbetia.model.ModeMessageUser;
import com.lanbetia.model.ModeProductOrders;
import com.lanbetia.model.ModeUploadResult;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.UserMessagesStatus;
import com.lanbetia.products.PaymentWeb;
import com.lanbetia.tab5.user.UpdateAvatar;
import com.lanbetia.tab5.user.UpdateNickName;

import java.io.ByteArrayOutputStream;
import java.util.Timer;

/**
 * Screen state lives in instance fields, plus one static reference to the most recent instance so
 * that other classes can reach the open conversation.
 */
public class MessagesUser extends AActivity {
	public static Context mainContext ; 
	
	/**
	 * Set in onCreate before the chatter lookup, so it holds the latest created screen even when
	 * that screen closes at once, and stays null until the first creation.
	 */
	private static MessagesUser instance = null;
	public static ImageView _imageview_avatar = null;
	MessagesUserNewItemAdapter _adapter;
	ScrollView _scrollview_main;
	private ModeMessageUser _chatter;
	private ModeUser _owner;
	/**
	 * Keeps the free-letter congratulation in newUserRight to one showing per screen instance,
	 * even though checkRight can run many times.
	 */
	private boolean  luckyTips  = false;
	/**
	 * Needs a non-null chatter; after onCreate took the no-chatter branch, _chatter is null and
	 * this call throws NullPointerException.
	 */
	public String getChatterUid(){
		return _chatter.getUid();
	}
	
/**
 * Set from outside; in userRightImmediately it grants the full form only together with a set
 * "_achance_used" flag.
 */
private  boolean  can_message ;
public void setCan_message(boolean can_message ){
	this.can_message = can_message;
}
	
	public static synchronized MessagesUser getInstance() {
		return instance;
	}

	private Button _reply;
	PullToRefreshListView mPullRefreshListView;
	TextView textmonologue;
	boolean _menuVisibility = true;
	int _index = 0; 
	boolean isShown = false;
	
	public enum UploadType {
		AVATAR,PHOTOS
	}
	
	UploadType uploadType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages_user);
		instance = this; 
		cameraManager = new CameraManager(this);
		 manager = new MessagesUserManager(this);
		 _chatter = UsersManager.getInstance()._get_UserChatter(); 
		if(_chatter == null){
			finish();
			MainFrame.getInstance().setMessagesTab();
		}else{

				set_owner(UsersManager.getInstance().getUserOwner());
				_avatarPath = UsersManager.getInstance().getAvatar();
				init();
				
				// 删除消息
				Logg.i("","删除顶部的私信" + _chatter.getUid());
				// The main frame keeps top-of-screen message pop-ups keyed by uid; opening the
				// conversation removes this chatter's entry.
				MainFrame.getInstance()._pop_messages_top_remove(_chatter.getUid());
				AppManager.getAppManager().addActivity(this);
				
				 String nickname  =  _chatter.getNickname();
				
				topBanner(nickname); 
				
				initList();
				
		}
		

	}
	/**
	 * top banner
	 */
	public void topBanner(final  String title ){
		TextView left = (TextView) findViewById(R.id.top_left);
		TextView right = (TextView)findViewById(R.id.top_right);
		TextView center = (TextView)findViewById(R.id.top_center);
		
		/**
		 * // 中间显示
		 */
		if(center != null){
			center.setText(title);
		}
		
		
		/**
		 * // 左面 button
		 */
		if(left != null){
			left.setVisibility(View.VISIBLE);
			left.setBackgroundResource(R.drawable.__close);
		}
		/**
		 * 右面 button
		 */
		if(right != null){
			right.setVisibility(View.GONE);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_adapter.init();
					refresh();
				}
			});
		}

		if(left != null){
			left.setVisibility(View.VISIBLE);
			left.setBackgroundResource(R.drawable.__close);
		}
		left.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// The caller receives RESULT_OK with an Intent whose action is "0" before the
				// screen finishes.
				setResult(RESULT_OK,new Intent().setAction("0"));
				finish();
			}
		});
		
	}
	
	public void setProgressBarHide(){
		// The bar is looked up on each call, and the call does nothing when the current layout has
		// no progressBar1.
		ProgressBar progressBar1 = (android.widget.ProgressBar) findViewById(R.id.progressBar1);
		if(progressBar1 != null){
			progressBar1.setVisibility(View.GONE);
		}
	}
	
	public void setProgressBarShow(){
		ProgressBar progressBar1 = (android.widget.ProgressBar) findViewById(R.id.progressBar1);
		if(progressBar1 != null){
			progressBar1.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Must run after init and before the first onResume refresh, because it creates the _adapter
	 * that the refresh callbacks and refresh() use.
	 */
	private void initList(){
		/**
		 * pull to refresh list
		 */
		mPullRefreshListView =  (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		   mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<android.widget.ListView> refreshView) {
			}
		});
		   
		/**
		 * 滑动到最后调用 自定义接口
		 */
		   mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Reaching the last row only runs GetDataTask, which ends the refresh animation
				// and shows a toast; it does not request older messages.
				new GetDataTask().execute();
			}
			   
		   });
		   
		   ListView actualListView = mPullRefreshListView.getRefreshableView();  
		   // With Mode.BOTH set below, both directions fire here: pulling down clears the adapter
		   // and reloads the chat, and pulling up runs the same GetDataTask as reaching the end.
		   mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<android.widget.ListView> refreshView) {
					_adapter.init();
					refresh();
				}
				// 动手指滑动到底部的时候加载
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<android.widget.ListView> refreshView) {
					new GetDataTask().execute();
				}
				
		   });
		   
		  
		   // The adapter receives the activity, so it can call back into this screen.
		   _adapter = new MessagesUserNewItemAdapter(this);
		   mPullRefreshListView.setAdapter(_adapter);
		   
		/**
		 * listview  得到每一项的  点击事件 OnItemClick
		 */
		   actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
	           
			});  
		   mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		  
	}
	private class NoDataTask extends  AsyncTask<Void, Void, String[]> {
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
			Show.ToastMakeText(MessagesUser.this, "没有数据了!", true);
			super.onPostExecute(result);
		}
	}
	
/**
 * Sleeps 2 ms off the UI thread so that onRefreshComplete is posted after the pull gesture
 * settles; its null result is ignored.
 */
private class GetDataTask extends  AsyncTask<Void, Void, String[]> {


	@Override
	protected String[] doInBackground(Void... params) {
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(String[] result) {
		mPullRefreshListView.onRefreshComplete();
		Show.ToastMakeText(MessagesUser.this, "已更新数据!", true);
		super.onPostExecute(result);
	}
}


	/**
	 * Binds the search-detail buttons if the current layout has them. Next advances
	 * SearchManager's list index by one and hands control to UsersManager.transfer, so index 4
	 * becomes 5 before the transfer.
	 */
	public void initUI(){
		/**
		 * ring 按钮
		 */
		final  Button ring = (Button) findViewById((R.id.search_userdetail_button_ring));
		if (ring != null) {
			ring.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ring.setBackgroundDrawable(getResources().getDrawable(R.drawable.__background_gray));
				}
			});
		}
		/**
		 * 下一个按钮
		 */
		Button next = (Button) findViewById(R.id.search_userdetail_button_next);
		if (next != null) {
			 next.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int _index = SearchManager.getInstance()
								.get__mListItemsIndex();
						SearchManager.getInstance().set__mListItemsIndex(_index + 1);
						UsersManager.getInstance().transfer(null, MessagesUser.this);
					}
				});
		}
	}
	

	/**
	 * Created in onCreate; Send does nothing while it is null.
	 */
	MessagesUserManager manager;
	/**
	 * The edit box is cleared before validation, so empty input also clears it and opens the
	 * "content cannot be empty" dialog. Every non-empty message goes to manager.chatUpdate. The
	 * first one for an owner also records the free-chance flag, and for a non-member it schedules
	 * a return to the messages tab.
	 */
	public void Send(){
		if(manager != null){
			EditText send =(EditText)findViewById(R.id.messages_user_edittext_messagesbox);
			String _message  = send.getText().toString();
			send.setText("");
			if(_message != null && _message.length()>=1){
				
				String _ownerUid;
				_ownerUid = get_owner().getUid();
				boolean _achance; 
				// For owner uid "123" the key is "123_achance_used"; the same key is read in
				// userRightImmediately, _replyRight and newUserRight.
				_achance = MainApplication.getInstance().getMessagesStatus(_ownerUid + "_achance_used");
				if (!_achance) {
					UserMessagesStatus status = new UserMessagesStatus();
					status.setUid(_ownerUid);
					status.setStatus(_ownerUid + "_achance_used");
					MainApplication.getInstance().setMessagesStatus(status);
					/*
					 * show tips
					 */
					boolean  monthly = isMonthly(); 
					 if(!monthly){
						 	Runnable r_map = new Runnable() {
								@Override
								public void run() {
								  	MainFrame.getInstance().setMessagesTab();
								  	MessagesUser.this.finish();
								  	Logg.i("", " messages... 自动返回 ...");
								}
							};
							
							// The Handler belongs to the UI thread's looper, so after 3000 ms the
							// runnable switches tabs and finishes this screen on that thread. The
							// delivered notice is shown right away.
							final Handler handler = new Handler();
							handler.postDelayed(r_map, 3000);
							Show.showMessages(this, "消息已送达!",true); 
					 }
				}
				
				manager.chatUpdate(_message);
			}else{
				Show.showDialog(this,"内容不能为空");
			}
		}
	}
	private void init(){
		// The send button is used without a null check, so the layout must contain it. The reply
		// button is optional; clicking it runs _replyRight and then hides it.
		Button send = (Button)findViewById(R.id.messages_user_send);
		send.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Send();
			}
		});
		_reply = (Button) findViewById(R.id.messages_user_button_reply);
		if( _reply!= null){
			_reply.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					_replyRight();
					_reply.setVisibility(View.GONE);
				}
			});
		}
	}


	
	
	/**
	 * camera
	 */
	 public CameraManager cameraManager;
	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case 999://选择照片返回的onActivityResult
					cameraManager.selectPicResult(data);
					break;
				case 1000://拍照上传onActivityResult
					cameraManager.takePhotoResult();
					break;
				case 100://裁剪图片
					// A null crop result closes the screen. Otherwise the bitmap is compressed to
					// JPEG at quality 85 and uploaded as the avatar, and whatever the outcome, the
					// result's error_reason is shown in a dialog.
					Bitmap  photo = cameraManager.cropResult(data);
					if(photo == null){
						finish(); 
					}else{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 85, baos);

						byte[] myByteArray = baos.toByteArray();
						cameraManager.uploadAvatar(myByteArray,null,new OnUploadComplete(){
							@Override
							public void onComplete(ModeUploadResult result) {
								Show.showDialog(MessagesUser.this, result.getError_reason());
							}
						});
					}
					break;
				case 103:
					// After the nickname step, if the stored flag and UsersManager both say there
					// is no avatar, the avatar screen opens with code 105 to continue the chain.
					// checkRight still runs at once.
					_avatarPath = UsersManager.getInstance().getAvatar();
					_adapter.notifyDataSetChanged();
					String _ownerUid;
					_ownerUid = get_owner().getUid();
					boolean _avatar; 
					_avatar = MainApplication.getInstance().getMessagesStatus(_ownerUid + "_update_avatar");
					if(UsersManager.getInstance().hasAvatar()){
						_avatar = true;
					}
					if(!_avatar){
						AppGlobal.getInstance().transfer2(this, UpdateAvatar.class, 105);
					}
					checkRight();
					break;
				case 1001:
					checkRight();
					break;
				case 99999:
					checkRight();
					break;
				case 105:
					_avatarPath = UsersManager.getInstance().getAvatar();
					_adapter.notifyDataSetChanged();
					checkRight();
					break;
					default :
					}
				}
			}
	
	
	/**
	 * Public entry point for the permission check, used after returns from other screens.
	 */
	public void  checkRight(){
		userRightImmediately();
	}
	/**
	 * Chatter uid "0" hides the form entirely. Otherwise the full form is shown to a monthly
	 * member, a sex-0 owner, an owner with money of at least 20, or an owner with can_message set
	 * and the free chance recorded. For example, money 20 with sex 1 qualifies, while money 19
	 * with no other grant goes to newUserRight.
	 */
	void userRightImmediately(){
		if(_chatter != null &&  get_owner()!=null ){
			
			String _chatterUid =  _chatter.getUid();
			String _ownerUid;
			_ownerUid = get_owner().getUid();
			if(_chatterUid.equals("0")){
				rightMaster();
			}else{
				boolean _achance; 
				_achance = MainApplication.getInstance().getMessagesStatus(_ownerUid + "_achance_used");
				
				if(get_owner().getMonthly() ||
							get_owner().getSex() == 0 ||
								get_owner().getMoney() >= 20 || (can_message && _achance)){
					// 包月会员 || 女会员 || 用户可用金额大于20 || 赠送
					rightMonthly();
				}else{
					if(get_owner().getMonthly() != null && get_owner().getMonthly()){
						
						// 余额不足 || 包月已过期
						
					}else{
						// 新用户
						newUserRight();
					}
				}}
		}

	}
	
	/**
	 * The checks run in order: a missing nickname opens UpdateNickName with code 103, then a
	 * missing avatar opens UpdateAvatar with 105. A stored flag or UsersManager's live check
	 * counts as having each.
	 */
	public void _replyRight(){
		String _ownerNickname =  get_owner().getNickname();
		String _ownerAvatar =  get_owner().getAvatar();
		String _chatterUid =  _chatter.getUid();
		String _ownerUid;
		_ownerUid = get_owner().getUid();
		boolean _avatar; 
		_avatar = MainApplication.getInstance().getMessagesStatus(_ownerUid + "_update_avatar");
		boolean _nickname; 
		_nickname = MainApplication.getInstance().getMessagesStatus(_ownerUid + "_update_nickname");
		boolean _tipclose; 
		_tipclose = MainApplication.getInstance().getMessagesStatus(_ownerUid + "_update_tip_close");
		boolean _achance; 
		_achance = MainApplication.getInstance().getMessagesStatus(_ownerUid + "_achance_used");
		
		if(UsersManager.getInstance().hasAvatar()){
			_avatar = true;
		}
		if(UsersManager.getInstance().hasNickName()){
			_nickname = true;
		}
		
		Log.i("", " -- 私信--hasNickName()= " + UsersManager.getInstance().hasNickName() + "  hasAvatar()=" +UsersManager.getInstance().hasAvatar() );
		if(!_nickname){
			Log.i("", "---激活---Constants._UPDATE_NICKNAME=103");
			// 没有昵称  
			AppGlobal.getInstance().jump(this, 103, UpdateNickName.class);
		}else if(!_avatar){
			// 没有头像  
			AppGlobal.getInstance().jump(this, 105, UpdateAvatar.class);
		}else if(!(get_owner().getMonthly()) &&
				get_owner().getSex() != 0 ){

			// 用户未开通包月，但是有头像和昵称；请付费购买特权服务
			
			
			ModeProductOrders mode = new ModeProductOrders();
			// The payment page URL is Constants.REPLAY_MSG followed by the session id. The order
			// is stored in AppGlobal for PaymentWeb to read, and the page opens with actionid
			// "999" and request code 55.
			mode.setWeb_url(Constants.REPLAY_MSG + UsersManager.getInstance().getSid()); 
			mode.setTitle("特权服务");
			AppGlobal.getInstance().set_product_order(mode);
			Intent intent = new Intent();
			intent.setClass(MessagesUser.this , PaymentWeb.class);
			Bundle bundle = new Bundle();
			bundle.putString("actionid", "999");
			
			
			intent.putExtras(bundle);
			
			startActivityForResult(intent, 55);
		}else{
			rightMonthly();
		}
	}
	
/**
 * Used for chatter uid "0": the reply form is hidden and the adapter drops its tip/reply row.
 */
private void rightMaster(){
	LinearLayout _formPannel = (LinearLayout) findViewById(R.id.messages_user_formpannel);
	if(_formPannel != null ){
		_formPannel.setVisibility(View.GONE);
	}
	_adapter.removeTipReplay();
}

	
/**
 * Shows the input form. The adapter's tip stays visible until the owner's "_update_tip_close" flag
 * is set.
 */
private void rightMonthly(){
		LinearLayout _formPannel = (LinearLayout) findViewById(R.id.messages_user_formpannel);
		String _ownerUid;
		_ownerUid = get_owner().getUid();
		boolean _tipclose;
		_tipclose = MainApplication.getInstance().getMessagesStatus(_ownerUid + "_update_tip_close");
		if(_formPannel != null ){
			_formPannel.setVisibility(View.VISIBLE);
		}
		if(_tipclose){
			_adapter.removeTipReplay();
		}else{
			_adapter.showTip();
		}
}

/**
 * A new user with either a nickname or an avatar keeps the form until the free chance is used;
 * after that the adapter shows a reply row instead. With neither, the reply row shows at once. The
 * form panel is not null-checked here.
 */
private void newUserRight(){
	String _chatterUid = _chatter.getUid();
	String _ownerUid;
	_ownerUid = get_owner().getUid();
	LinearLayout _formPannel = (LinearLayout) findViewById(R.id.messages_user_formpannel);
	boolean _avatar; 
	_avatar = MainApplication.getInstance().getMessagesStatus(_ownerUid + "_update_avatar");
	boolean _nickname; 
	_nickname = MainApplication.getInstance().getMessagesStatus(_ownerUid + "_update_nickname");
	boolean _tipclose; 
	_tipclose = MainApplication.getInstance().getMessagesStatus(_ownerUid + "_update_tip_close");
	boolean _achance; 
	_achance = MainApplication.getInstance().getMessagesStatus(_ownerUid + "_achance_used");
	if(UsersManager.getInstance().hasAvatar()){
		_avatar = true;
	}
	if(UsersManager.getInstance().hasNickName()){
		_nickname = true;
	}
	
	if(_avatar || _nickname){
		if(_tipclose){
			_adapter.removeTipReplay();
		}else{
			_adapter.showTip();
		}
		if(_achance){
			//替换掉回复按钮
			_adapter.showReplay();
			_formPannel.setVisibility(View.GONE);
		}else{
			// 显示消息表单
			
			
		if(!luckyTips){
				luckyTips = true;
				Show.showMessages(this, "恭喜您，获得一次免费写信的机会！");
			}
			
			_formPannel.setVisibility(View.VISIBLE);
		}
	}else{
		_adapter.showReplay();
		_formPannel.setVisibility(View.GONE);
	}
	
}
/**
 * Unlike userRightImmediately, any money above 0 counts here. An owner with money 5 and sex 1 is
 * monthly for Send, so there is no auto-return, but is not granted the full form by money in the
 * permission check.
 */
public boolean  isMonthly(){
	boolean isMonthly = false; 
	  if((get_owner().getMonthly()) ||
				get_owner().getSex() == 0 ||
				get_owner().getMoney() > 0 ){
		  isMonthly = true; 
	}else{
		  if(get_owner().getMonthly() != null &&
				  get_owner().getMonthly() &&
				  get_owner().getMoney() <=0){
			  
		}
	}
	return isMonthly; 
}
	/**
	 *ModeMessageUser
	 * 收信人
	 */
	
	public ModeMessageUser get_chatter() {
		return _chatter;
	}
	public void set_chatter(ModeMessageUser _chatter) {
		this._chatter = _chatter;
	}
	
	String uid;

	/**
	 * Refreshed from UsersManager on create and after codes 103 and 105; each refresh is followed
	 * by notifyDataSetChanged so that the list redraws.
	 */
	String _avatarPath = null;
	
	public ModeUser get_owner() {
		return _owner;
	}
	public void set_owner(ModeUser _owner) {
		this._owner = _owner;
	}
	
	/**
	 * The null check covers the no-chatter branch of onCreate, where the adapter is never created
	 * but onResume still runs.
	 */
	private void refresh() {
		if (_adapter != null) {
			_adapter.getChatMessages();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}


	Timer timer;

}
