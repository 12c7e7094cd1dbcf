/*
 * Runs the sign-up screen: the user picks an age from a spinner and taps one of two sex buttons,
 * and register() posts sex, age, device number, IMEI and IMSI through HttpClientUtil. A reply with
 * a negative error code goes to the application's error handler. Otherwise the parsed user gets
 * the chosen sex, is stored and logged in, follow-up work is started and RegisterQuestion opens.
 * The sex, age and device_no fields are written before register() runs and read when it builds its
 * parameters. A Volley request path with its own listeners and parser repeats the same success
 * steps.
 */
package com.lanbetia.userregister;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.BaseActivity;
import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.main.manager.AppManager;
import com.app.main.manager.BaiduMapManager;
import com.app.main.manager.HeaderManager;
import com.app.main.manager.Logg;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.service.push.NetUtil;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.MyVolley;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norravio.main.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbetia.model.ModeDeviceActive;
import com.lanbetia.model.ModeUser;
import com.lanbetia.user.login.UserLogin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

public class Register extends BaseActivity {

   /**
    * Shown while a request is pending; the response handlers dismiss it, so it must be assigned
    * before any handler runs.
    */
   ProgressDialog dialog ;
   Spinner spinner ;
   private TextView showAddress = null;
   private StringBuffer sb = new StringBuffer(256);
   /**
    * 1 after the man button, 0 after the woman button; sent as a string parameter and copied onto
    * the new user.
    */
   int sex = 0 ;
   /**
    * Replaced by the spinner's selected item on each button tap, so the "24" default only matters
    * before the first tap.
    */
   String age = "24" ;
   Timer timer = null ;
   int timerCount = 0 ;
   
   @Override
   public void onStop() 
   {
       // Volley's cancelAll(tag) drops queued and in-flight requests whose tag equals this
       // activity.
       RequestQueue queue = MyVolley.getRequestQueue() ;
       queue.cancelAll(this) ;
       super.onStop();
   }
   
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState) ;

		setContentView(R.layout.register_entry);
		AppManager.getAppManager().addActivity(this);
		
		TextView _tipmessage = (TextView)findViewById(R.id.register_tip_messages) ;
		_tipmessage.setText("");
		// The prompt uses inline HTML so its bold red part renders through Html.fromHtml.
		String source = "请选择您的<b><font color='red'>年龄</font></b> ：" ;
		_tipmessage.setText(Html.fromHtml(source));
		
		TextView _agreement = (TextView)findViewById(R.id.register_textview_registrationagreement) ;
		String agreement = "通过注册，即表示接受<b>"+ getResources().getString(R.string.app_name) +"网使用协议</b> " ;
		// The agreement view is null-checked, so a layout without it is skipped; when present,
		// tapping it opens RegistrationAgreement.
		if( _agreement != null )
		{
			_agreement.setText(Html.fromHtml(agreement));
			_agreement.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) 
				{
					startActivity(new Intent( Register.this , RegistrationAgreement.class)) ;
				}
			});
		}
		 
		spinner = (Spinner)findViewById(R.id.spinner_age);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.userage, android.R.layout.simple_spinner_dropdown_item );
		spinner.setAdapter(adapter);
		// Preselects the seventh entry of R.array.userage; the listener below does nothing, so the
		// choice is only read when a sex button is tapped.
		spinner.setSelection(6);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) 
			{
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
				
			}
		});

		Button manButton = (Button) findViewById(R.id.register_man);
		manButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{		
				// Sex and age are captured into fields just before register(), which reads both
				// when building its parameters.
				sex = 1 ;
				age = (String) spinner.getSelectedItem();
				register();
			}
		});

		Button woman = (Button) findViewById(R.id.register_woman);
		woman.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{		
				sex = 0 ;
				age = (String) spinner.getSelectedItem();
				register() ;			
			}
		});
		
		topBanner() ;
	}
	
    private void registerMain( )
    {
    	 UsersManager.getInstance().setUserOwner( null ) ;
		 try
		 {
	  		RequestQueue queue = MyVolley.getRequestQueue() ;
	  		queue.start() ;	
	  		
	  		ModeDeviceActive active = MainApplication.getInstance().getDataMagager().getActive() ;
	  		if( active != null && active.getDevice_no() != null )
	  			device_no = active.getDevice_no() ;
	  		
	  		 StringRequest myReq = new StringRequest(Request.Method.POST, Constants.FixIP(Constants.API_USERREGISTER) ,
	  	                createMyReqSuccessListener(),
	  	                createMyReqErrorListener()) {
	  	            @Override
	  	            public Map<String, String> getHeaders() {
	  	            	List<BasicNameValuePair> list = HeaderManager.getInstance().getHeaders() ;
	  	            	Map<String, String> headers = new HashMap<String, String>();
	  	            	for( BasicNameValuePair vp : list )
	  	            		headers.put(vp.getName(), vp.getValue());
	  	                return headers;
	  	            }
	  	            
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError
					{
						Map<String, String> params = new HashMap<String, String>();
						// device_no is first set to an empty value and then overwritten below when
						// the field is non-null, so the key is always present.
						params.put("device_no", "" ) ;
						params.put("sex", String.valueOf(sex) ) ;
						if( age != null )
							params.put("age", age );
						if( device_no != null )
							params.put("device_no", device_no );
						return params  ;
					}
	  	        };
  			
  				queue.add(myReq) ;
  		  		  queue.start() ;	
	  			dialog = ProgressDialog.show(this, null, "正在注册中...", true);
		}
		catch( Exception ex )
		{
			dialog.dismiss() ;
			Logg.i("", " ex = " + ex.getMessage() );
			ex.printStackTrace() ;
		}
    }
    
	private Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logg.i("", "...测试...5");		
				dialog.dismiss() ;
				setResultText( response ) ;
			}
		};
	}
    
    private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error)  {
				dialog.dismiss() ;
				Logg.i("", "...测试...6" + error.getMessage());
				// With a network, the failure is reported as a busy server; without one,
				// NetworkUtils handles the network check.
				if (NetUtil.isNetworkAvailable(Register.this))
					Show.showMessages(Register.this, "服务器繁忙，请稍后重试");
				else
					NetworkUtils.networkCheck(Register.this);
			}
		};
	} 
	/**
	 * Parses the reply as a ModeUser; a negative error hands the user to the application's error
	 * handler, anything else runs the same success steps as register(). Parse failures are only
	 * printed.
	 */
	private void setResultText(String response) {
		Gson gson = new Gson();
		try {

			Log.i("","...测试...7");	

			MainApplication app = (MainApplication) getApplicationContext();
			ModeUser _user = gson.fromJson(response, ModeUser.class);
			if (_user.getError() < 0) 
			{
				app.errorCode( _user  , this ) ;
			} 
			else
			{
				success = true ;
				_user.setSex(sex);	
				MainApplication.getInstance().getDataMagager().createUser( _user) ;
				app.createUserLogin(_user);
				UsersManager.getInstance().setPk_register( true ) ;
				UsersManager.getInstance().getWelcomePk();
				BaiduMapManager.getInstance().startMap(); 
				
				
				Logg.i("", " 流程 startActivity ( new Intent( main , RegisterQuestion.class ) ) ;") ;
				Logg.i("","...测试...8");	
				AppManager.getAppManager().startActivity(this, RegisterQuestion.class);				
			}
		} catch (JsonSyntaxException ex) {
			ex.printStackTrace();
		} catch (JsonParseException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if( timer != null )
		{
			timer.cancel() ;
		}
	}
	
	/**
	 * Fills the shared title bar: the left item is hidden, the centre shows the title and the
	 * right item opens UserLogin. Each view is null-checked, so a layout without it is skipped
	 * over.
	 */
	private void topBanner() 
	{
		TextView left = (TextView) findViewById(R.id.top_left);
		TextView right = (TextView) findViewById(R.id.top_right);
		TextView center = (TextView) findViewById(R.id.top_center);
		if (left != null)
		{
			left.setVisibility(View.GONE);
		}
		if (center != null)
		{
			center.setText("注册");
		}
		if (right != null) 
		{
			right.setText("登陆");
			right.setVisibility(View.VISIBLE) ;
			right.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					startActivity(new Intent( Register.this , UserLogin.class));
				}
			});
		} 
	}
	
	/**
	 * Set to true once a registration reply carries a non-negative error code.
	 */
	private boolean success = false ;
	/**
	 * Holds -1 until an active device record supplies a number; each assignment is guarded against
	 * null.
	 */
	String device_no = "-1" ;
	
	/**
	 * Builds the request from the current fields and the phone identifiers, shows a progress
	 * dialog, clears the current owner user and hands the call to HttpClientUtil with a handler
	 * that runs on the reply.
	 */
	public void register()
	{		
		ModeDeviceActive active = MainApplication.getInstance().getDataMagager().getActive() ;
		if( active != null && active.getDevice_no() != null )
			device_no = active.getDevice_no() ;
		
    	// The dialog is shown before the request starts so both callbacks can dismiss it.
    	dialog = ProgressDialog.show(this, null, "正在注册中...", true);
    	UsersManager.getInstance().set_userOwner( null ) ;
    	
    	
        RequestParams params = new RequestParams();
		params.put("sex", String.valueOf(sex) ) ;
		if( age != null )
			params.put("age", age );
		if( device_no != null )
		params.put("device_no", device_no );
		
		 // IMEI and IMSI come from TelephonyManager, which needs the phone-state permission;
		 // either value may be null when the device cannot supply it.
		 TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		 String imei = tm.getDeviceId();		
		 String imsi = tm.getSubscriberId();			
		 params.put("imei", imei) ;
		 params.put("imsi", imsi) ;
		 
    	HttpClientUtil.register(params, new TextHttpResponseHandler()
    	{
			@Override
			public void onSuccess(int statusCode, Header[] headers , String response) 
			{
				Gson gson = new Gson();
				try {
					// The finally block repeats this dismiss; dismissing a dialog that is already
					// closed has no effect.
					dialog.dismiss() ;
					
					MainApplication app = (MainApplication) getApplicationContext();
					ModeUser _user = gson.fromJson(response, ModeUser.class);
					// A negative error code is the server's refusal; errorCode receives the parsed
					// user to report it.
					if (_user.getError() < 0) 
					{
						app.errorCode( _user  , Register.this ) ;
					} 
					else
					{
						success = true ;
						// The parsed user gets the sex chosen here before it is stored;
						// RegisterQuestion later branches on the owner's sex (0 opens
						// UpdateAvatar, any other value the PK flow).
						_user.setSex(sex);	
						// Store, log in, mark the registration, request the welcome PK data and
						// start the map, in that order, before opening the question screen.
						MainApplication.getInstance().getDataMagager().createUser( _user) ;
						app.createUserLogin(_user);
						UsersManager.getInstance().setPk_register( true ) ;
						UsersManager.getInstance().getWelcomePk();
						BaiduMapManager.getInstance().startMap(); 
						
						
						Logg.i("", " 流程 startActivity ( new Intent( main , RegisterQuestion.class ) ) ;") ;
						Logg.i("","...测试...8");	
						AppManager.getAppManager().startActivity(Register.this, RegisterQuestion.class);				
					}
				} catch (JsonSyntaxException ex) {
					ex.printStackTrace();
				} catch (JsonParseException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}	
				finally
				{					
					dialog.dismiss() ;
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] heads , String output, Throwable t)
			{
				dialog.dismiss() ;
				// Same reporting as the Volley error listener: the busy-server message only when a
				// network is present.
				if (NetUtil.isNetworkAvailable(Register.this))
					Show.showMessages(Register.this, "服务器繁忙，请稍后重试");
				else
					NetworkUtils.networkCheck(Register.this);
			}
		});	
	}
}
