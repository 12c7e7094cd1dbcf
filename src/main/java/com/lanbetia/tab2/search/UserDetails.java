/*
 * Shows one user's profile with actions to greet, write a message, follow, block, report and step
 * to the next search result. The uid comes either from the launching intent, which marks the
 * screen as opened from messages and hides the next button, or, when absent, from SearchManager's
 * current search item. init loads the profile through UserDetailsManager.HttpGetUsers, reads
 * whether the viewer already greeted this user from the local data manager, and then initUI wires
 * the buttons. The next button advances SearchManager's index, clears uid and runs init again.
 */
package com.lanbetia.tab2.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.AActivity;
import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.SearchManager;
import com.app.main.manager.UsersManager;
import com.norravio.main.R;
import com.lanbetia.main.MainFrame;
import com.lanbetia.model.ModeSearchItem;
import com.lanbetia.tab3.messages.MessagesUser;

public class UserDetails extends AActivity{	
	private Button next,ring;
	/**
	 * Set by init when a uid was supplied; it hides the next-user panel.
	 */
	boolean isfromMessage = false;
	UserDetailsManager manager;
	int _index = 0;
	String uid;
	String nickname,avatar;
	/**
	 * True when the local store already holds a greeting from the viewer to this user.
	 */
	boolean isRing;
	ScrollView _scrollview_main;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_user_detail); 
		ring = (Button) findViewById(R.id.search_userdetail_button_ring);
		next = (Button) findViewById(R.id.search_userdetail_button_next);
		initWebPannel(Constants.getAd());//display advertising
		AppGlobal.getInstance().topBannerLeft(this, "用户资料", "-99"); 
		// getExtras() must be non-null; a missing "uid" value leaves uid null, so init takes the
		// user from SearchManager.
		uid = getIntent().getExtras().getString("uid");//from messages
		init();
	}
 
	
	//jump to messages user
	void transfer(String uid){
		// Opens the message screen for uid when UserDetailsManager allows messaging, otherwise the
		// VIP promotion screen.
		if(new UserDetailsManager(this).isCanMessage()){
			Intent intent = new Intent(); 
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			intent.putExtras(bundle);
			intent.setClass(this, MessagesUser.class);
	        startActivity(intent);
		}else {
			AppGlobal.getInstance().jumpPromotionsVip(this,99999);
		}
	    
	}
 

	
	/**
	 * With has_ring true the button becomes a compose-message action; otherwise it is the greeting
	 * button, shown pressed and not clickable if already greeted, or sending the greeting once
	 * when tapped.
	 */
	public void initRing(boolean has_ring,String uid){
		ring.setBackgroundDrawable(getResources().getDrawable(R.drawable.rb__button_inverse_red_default));
		if(ring == null) return;
		if(uid == null) return;
		if(has_ring){
			ring.setText("写信");
			ring.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					transfer(uid);
				}
				
			});
		}else{ 
			ring.setText("打招呼");
			if(isRing){
				ring.setBackgroundDrawable(getResources().getDrawable(R.drawable.rb__button_inverse_red_pressed));
				ring.setClickable(false);
			}else{
				ring.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						UsersManager.getInstance().Ring(uid,null, UserDetails.this);
						ring.setBackgroundDrawable(getResources().getDrawable(R.drawable.rb__button_inverse_red_pressed));
						ring.setClickable(false);
						isRing = true;
						ModeSearchItem ms = new ModeSearchItem();
						ms.setUid(uid);
						// The local record uses the logged-in uid as owner, the same key init
						// reads back into isRing.
						MainApplication.getInstance().getDataMagager().createRing(ms,UsersManager.getInstance().getUid());
						
					}
					
				});
			}
		}
			
		
		
	} 
	public void initUI(){
		LinearLayout _vip = (LinearLayout) findViewById(R.id.userdetail_linearlayout_vip);
		if(_vip != null)
		_vip.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(UsersManager.getInstance().getUserOwner().isVip() == false){
					AppGlobal.getInstance().jumpVip(UserDetails.this); // jump to vip promotions
				}	
			}
			
		});
		TextView _info = (TextView) findViewById(R.id.usercenter_textview_info);
		if(_info != null)
		_info.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(UsersManager.getInstance().getUserOwner().isVip() == false){
					AppGlobal.getInstance().jumpVip(UserDetails.this); // jump to vip promotions
				}	
			}
			
		});
		
		// The button always starts in greeting mode here.
		initRing(false,uid);
		if(next != null) {
			if(isfromMessage){
				FrameLayout fl_next = (FrameLayout) findViewById(R.id.search_userdetail_FrameLayout_next);
				if(fl_next != null) fl_next.setVisibility(View.GONE);
			}
			else{
				FrameLayout pannel = (FrameLayout) findViewById(R.id.userdetail_framelayout_ringpannel);
				if(pannel != null) pannel.setVisibility(View.VISIBLE);
				next.setOnClickListener(new View.OnClickListener(){

					@Override 
					public void onClick(View v) {
						 {
							 // Advances the shared index by one; clearing uid then makes init
							 // fetch the next item from SearchManager, and init closes the screen
							 // when none is left.
							 int _index = SearchManager.getInstance().get__mListItemsIndex() ;
							 SearchManager.getInstance().set__mListItemsIndex(_index+1) ;
						 }

						 UserDetails.this.uid = null;
						 init();
					}
					
				}); 
			}
		}
		
		 
		Button _followers = (Button) findViewById(R.id.userdetail_button_followers);
		_followers.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				UsersManager.getInstance().follow(uid,UserDetails.this);
			}
			
		}); 
			
		Button _blacks = (Button) findViewById(R.id.userdetail_button_blacks);
		if(_blacks != null)
		_blacks.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				UsersManager.getInstance().blacks(uid,UserDetails.this);
			}
			
		}); 
			
		Button _report = (Button) findViewById(R.id.userdetail_button_report);
		if(_report != null)
		_report.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(uid)) return;
				// Report takes a numeric uid; an empty uid is ignored and non-numeric text makes
				// parseInt throw.
				AppGlobal.getInstance().jump(UserDetails.this, Integer.parseInt(uid), Report.class);
			}
			
		}); 
	}
	
	/**
	 * Loads the current uid, or the next search item when uid is null, then rebuilds the listeners
	 * through initUI.
	 */
	public void init(){//set user uid 
		_scrollview_main = (ScrollView) findViewById(R.id.scrollview_main);
		_scrollview_main.smoothScrollTo(0, 20);
		
		if(uid == null) {
			ModeSearchItem _items =  SearchManager.getInstance().getSearchItem();
			if(_items == null) {
				finish();
				return;
			}
			uid = _items.getUid();
			nickname = _items.getUid();
			avatar = _items.getSmall_avatar();
			MainFrame.getInstance()._pop_messages_top_remove(uid);
		}else{
			isfromMessage = true;
		}
		 
		manager = new UserDetailsManager(this);
		if (uid != null) manager.HttpGetUsers(uid);  
		
		// Key format is "ownerUid,targetUid", matching the one written by createRing.
		isRing = MainApplication.getInstance().getDataMagager().getCalledUser(UsersManager.getInstance().getUid() + "," + uid );//has the owner already greeted this user?
		
		initUI();
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; every key event returns true, so no key reaches the default
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				{ 
					finish();
				}
			}		
		}
		return true;
	}


	 

}
