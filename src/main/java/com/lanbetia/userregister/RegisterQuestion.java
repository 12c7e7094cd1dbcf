/*
 * Runs one step of the questionnaire that follows registration: each answer is stored and synced,
 * and the activity starts itself again for the next question. When UsersManager reports no
 * questions left on entry, it leaves the flow instead. Users with sex 0 go to UpdateAvatar. Others
 * go to Register_PK if the welcome PK list is loaded, or else fetch it and poll with a timer until
 * they can go home. Nickname questions use a text field, and other types use a button list, or a
 * grid when there are more than eight answers. The progress dialog doubles as the signal that the
 * fetch has ended.
 */
package com.lanbetia.userregister;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.AActivity;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.AppManager;
import com.app.main.manager.HeaderManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.net.MyVolley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norravio.main.R;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeUserRegisterQuestion;
import com.lanbetia.model.ModeWelcomePk;
import com.lanbetia.model.ModeWelcomePkUser;
import com.lanbetia.tab5.user.OnClickHandle;
import com.lanbetia.tab5.user.UpdateAvatar;
import com.lanbetia.user.login.UserLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class RegisterQuestion extends AActivity
{
	/**
	 * Type of the current question; decides between nickname input and a chosen answer.
	 */
	UserRegisterManager.UserDataType dataType ;
	UserRegisterManager _userManager ;
	UserRegisterManager registerManager ;
	ModeUser _user ;
	private boolean logined = false ;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ev)
    {
		// Back sends the user home rather than to the previous step; every key returns false,
		// reporting it as not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			AppGlobal.getInstance().goHome(this);			
        }
		return false;
    }
	 ProgressDialog dialog ;			
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState) ;

		// Read before get() is called below, so it counts the questions as they stood on entry.
		int _size = UsersManager.getInstance().size() ;		
		registerManager = new UserRegisterManager() ;
		
		_user = UsersManager.getInstance().getUserOwner() ;

		_userManager = new UserRegisterManager() ;
		final ModeUserRegisterQuestion _question = UsersManager.getInstance().get() ;

		
		// Needs an owner user to be set; the sex picks both the exit path and the row layouts.
		int _sex = UsersManager.getInstance().getUserOwner().getSex()  ;
	
		
		if( _size == 0  ) 
		{
			UsersManager.getInstance().updateUser( null ) ;
			if( _sex == 0 )
			{
				UpdateAvatar.isRegister = true ;
				startActivity( new Intent( RegisterQuestion.this , UpdateAvatar.class )) ;				
			}
			else
			{	
				LinkedList<ModeWelcomePkUser> list = UsersManager.getInstance().getWelcomePkList() ;	
				// A missing or empty list triggers the fetch plus polling; a loaded list goes
				// straight to Register_PK.
				if( list == null || list.size() == 0  )
				{
					// getWelcomePk shows the dialog before _initTime starts polling, so the first
					// poll sees it showing.
					getWelcomePk() ;
					_initTime() ;
				}
				else
					 AppManager.getAppManager().startActivity(RegisterQuestion.this, Register_PK.class);
			}
		}
		else  
		{
			dataType = _question.getTypes() ;
			if( dataType == UserRegisterManager.UserDataType.NICKNAME )
			{
				setContentView(R.layout.user_update_nickname);
				final EditText _nickname = (EditText) findViewById(R.id.user_update_edittext_nickname);
				Button _ok = (Button) findViewById(R.id.user_update_button_ok);
				_ok.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						if( _nickname != null )
						{
							String sname = _nickname.getText().toString() ;
							// The typed text is used as is; no length or content check is made.
							_question.setAnswer(sname) ;
							registerManager.syncRegisterUserData(_question);
							UsersManager.getInstance().addAnserts(_question);
							// Starting this class again shows the next question in a fresh
							// instance.
							AppManager.getAppManager().startActivity(RegisterQuestion.this, RegisterQuestion.class);
						}
					}
				});
			}
			else
			{
				final ArrayList<String> answers = registerManager.buildList(dataType) ;
				// Example: nine answers use the grid layout, eight or fewer the list.
				if( answers.size() > 8 )
				{
					setContentView(R.layout.register_template_grid);
					GridView gridView = (GridView)findViewById(R.id.gridview) ;
					RegiterGridAdapter adapter = new RegiterGridAdapter(this , registerManager.buildList(dataType), _sex ,
							 new OnClickHandle() 
					            {
									@Override
									public void onClick(int clickitem)
									{
										// answers and the adapter's list come from separate buildList
										// calls. The click position indexes answers, so both calls must
										// return the same order.
										_question.setAnswer(answers.get(clickitem)) ;
										registerManager.syncRegisterUserData(_question) ; 
										UsersManager.getInstance().addAnserts(_question);
										AppManager.getAppManager().startActivity(RegisterQuestion.this, RegisterQuestion.class);
									}
					            });		
					gridView.setAdapter(adapter) ;   
				}
				else
				{
					setContentView(R.layout.register_template);
					ListView listView = (ListView) findViewById(R.id.registerlist);
					listView.setDivider(null) ;
					RegisterListAdapter adapter = new RegisterListAdapter(this , registerManager.buildList(dataType), _sex ,
							 new OnClickHandle() 
					            {
								
									@Override
									public void onClick(int clickitem)
									{
										_question.setAnswer(answers.get(clickitem)) ;
										registerManager.syncRegisterUserData(_question) ;  
										UsersManager.getInstance().addAnserts(_question);
										AppManager.getAppManager().startActivity(RegisterQuestion.this, RegisterQuestion.class);				
									}
					            });				
					listView.setAdapter(adapter);						
				}
			}
				// These views are null-checked, so a layout without one of them is skipped over.
				ScrollView _scrollview_main = (ScrollView)findViewById(R.id.scrollview_main) ;
				if( _scrollview_main != null )
					_scrollview_main.smoothScrollTo(0, 20) ;
				
				TextView _setpmessage = (TextView)findViewById(R.id.register_step_messages) ;
				// size() is read after get(), so it is the count still ahead; for example, 3 shows
				// three remaining steps, and 0 swaps in the last-step text.
				String shtml = String.format("还剩余<font color='red'>%d</font>步...", UsersManager.getInstance().size());
				if( UsersManager.getInstance().size() == 0 )
					shtml = "<font color='black'>最后一步:)</font>" ;
				
				Spanned _s = Html.fromHtml(shtml) ;
				if( _setpmessage != null  )
					_setpmessage.setText(_s) ;
				
				TextView _tipmessage = (TextView)findViewById(R.id.register_tip_messages) ;
				if( _tipmessage != null )
				_tipmessage.setText( Html.fromHtml(_question.getQuestion())) ;		

				AppGlobal.getInstance().__topBanner(this, "用户资料", null, UserLogin.class);
				// Sets the global register and first-login flags on every question shown.
				Constants.isRegister = true ;
				Constants.IsFirstLogin = true ;
		}
	}

	int timerCount = 0 ;
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling stops the timer from scheduling further ticks once the activity is destroyed.
		if( timer != null )
			timer.cancel() ;
		super.onDestroy();
	}
	
	Timer timer = null ;
	
	/**
	 * The timer ticks first after 10 ms and then every 1000 ms, posting to a main-thread handler.
	 * The handler leaves once at least two ticks have passed and the list is loaded, or its
	 * request has ended without one, so the earliest exit is about 1010 ms. msg.what counts down
	 * from 10 but is not read.
	 */
	private void _initTime()
	{
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				timerCount++ ;
				
				LinkedList<ModeWelcomePkUser> list = UsersManager.getInstance().getWelcomePkList() ;
				// && binds tighter than ||, so this reads timerCount >= 2 && (list loaded ||
				// dialog closed). Example: on the second tick, with the dialog still showing and
				// no list, it waits for the next tick.
				if( timerCount >= 2 && ( list != null && list.size() > 0 || !dialog.isShowing() ) )
				{
					// Cancel first so the timer schedules no further ticks that could call goHome
					// again.
					timer.cancel() ;
					setLogined( false ) ;
					AppGlobal.getInstance().goHome( RegisterQuestion.this ) ;					
				}
			}
		};
		
		timer = new Timer();
		timer.schedule(new TimerTask() 
		{
			int i = 10 ;
			@Override
			@SuppressLint("HandlerLeak")
			public void run()
			{
				Message msg = new Message();
				msg.what = i --;
				handler.sendMessage(msg);
			}
		}, 10, 1000);			
	}
	 
	 
    public void getWelcomePk()
    {  
    	// No title or message; the listeners below dismiss it, and that is what the poll in
    	// _initTime watches.
    	dialog = ProgressDialog.show(this, null, null ,true);
    	RequestQueue queue = MyVolley.getRequestQueue() ;
    	queue.start() ;	
    	
        StringRequest myReq = new StringRequest(Request.Method.GET, Constants.FixIP( Constants.API_WELCOME_PK) , createMyReqSuccessListener(),createMyReqErrorListener()) 
        {
            @Override
            public Map<String, String> getHeaders()
            {	
                // Copies the HeaderManager pairs into Volley's header map; a repeated name keeps
                // its last value.
                Map<String, String> headers = new HashMap<String, String>();
    	        List<BasicNameValuePair> list = HeaderManager.getInstance().getHeaders() ;
            	for( BasicNameValuePair vp : list )
            		headers.put(vp.getName(), vp.getValue());
                return headers;
            }
        };
        
        queue.add(myReq) ;
    }
    
	private Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Dismissed before parsing, so the poll can exit even if the list stays empty.
				dialog.dismiss();
				setResultText(response);
			}
		};
	}
    
    private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors show nothing; closing the dialog alone lets the poll go home.
				dialog.dismiss() ;
			}
		};
	}    
	/**
	 * Stores the list only for a non-negative error. Otherwise the reason is shown and the list
	 * stays empty, so the polling in _initTime goes home without it. A reply that can't be read is
	 * told as a busy server.
	 */
	private void setResultText(String response)
	{
		Gson gson = new Gson();
		try
		{
			ModeWelcomePk welcomePk = gson.fromJson(response, ModeWelcomePk.class);									
			if (welcomePk.getError() < 0) {			
				Show.showFailToast( RegisterQuestion.this , welcomePk.getError_reason() ) ;
			} 
			else
			{		
				   UsersManager.getInstance().setWelcomePkList( welcomePk.getList() ) ;				
			}
		} catch (JsonSyntaxException ex) {
			Show.showFailToast( RegisterQuestion.this , "服务器繁忙，请稍后重试" ) ;
		} catch (JsonParseException ex) {
			Show.showFailToast( RegisterQuestion.this , "服务器繁忙，请稍后重试" ) ;
		} catch (Exception ex) {
			Show.showFailToast( RegisterQuestion.this , "服务器繁忙，请稍后重试" ) ;
		}
	}

	public boolean isLogined() {
		return logined;
	}

	public void setLogined(boolean logined) {
		this.logined = logined;
	}
    
 
	
}
