/*
 * Activity for recovering a password by mobile number. The verify button checks the typed number
 * with Util.isMobile, and posts it to the forgot-password endpoint if valid or shows a dialog if
 * not. A non-negative error code in the reply starts a 60-second countdown, which keeps the button
 * unclickable and shows the remaining seconds until it finishes and re-enables it. The top bar's
 * left and right views both close the activity.
 */
package com.lanbetia.user.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.AActivity;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanbetia.model.ModeResult;
import com.lanbetia.model.ModeUser;

import org.apache.http.Header;

public class ForgotPassword extends AActivity {

	ModeUser _user = null;
	ScrollView _scrollview_main;

	String _mobile;
	String actionid;
	String _verifycode;
	/**
	 * Created in init only when the verify button exists; that same button is the only place that
	 * triggers forgot, which starts this timer.
	 */
	private TimeCount time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView has to run before init, because init looks up views in this layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_forgotpassword);
		_user = UsersManager.getInstance().getUserOwner();
		init();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			actionid = bundle.getString("actionid");
		}
		topBanner("找回密码");
	}
	
	/**
	 * Views are null-checked because a layout may lack any of the three top-bar ids.
	 */
	public void topBanner(String title){
		final TextView left = (TextView) findViewById(R.id.top_left);			
		TextView right = (TextView)findViewById(R.id.top_right);	
		if(left!=null){
			left.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					ForgotPassword.this.finish();
				}
			});
		}
		if(right!=null){
			right.setText("登陆");		
			right.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					ForgotPassword.this.finish();
				}
			});	
		}			
		TextView center = (TextView) findViewById(R.id.top_center);	
		if(center!=null){
			center.setText(title);
		}				
	}

	private void init() {
		_scrollview_main = (ScrollView) findViewById(R.id.scrollview_main);
		_scrollview_main.smoothScrollTo(0, 20);

		final EditText _mobileauth_text = (EditText) findViewById(R.id.usercenter_security_edittext_mobileauth);
		Button _mobileauth = (Button) findViewById(R.id.usercenter_security_button_mobileauth);
		if(_mobileauth!=null){
			// 60000 ms with 1000 ms ticks gives one tick roughly every second for a minute.
			time = new TimeCount(60000, 1000,_mobileauth);
			_mobileauth.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The number is read when the button is clicked and kept in _mobile.
					_mobile = _mobileauth_text.getText().toString();
					boolean _ismob = Util.isMobile(_mobile);
					if (_ismob) {
						forgot(_mobile);
					}else{
						Show.showDialog(ForgotPassword.this, "亲，手机号码填错了哦，检查一下");
					}
				}
			});			
		}


	}




	private void forgot(String mobile) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		HttpClientUtil.forgotPassword(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String result = new String(responseBody);
					Gson gson = new Gson();
					ModeResult mr = gson.fromJson(result, ModeResult.class);
					// A negative code shows the server's reason in a dialog. Otherwise the
					// countdown starts. Parse failures are caught silently and leave the button
					// unchanged.
					if (mr.getError() < 0) {
						Show.showDialog(context, mr.getError_reason());
					} else {
						time.start();
					}
				} catch (JsonSyntaxException e) {

				} catch (JsonParseException e) {

				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {

			}
		});
	}

	/**
	 * Countdown bound to the verify button. It blocks clicks while running and restores the button
	 * with new text when it finishes.
	 */
	class TimeCount extends CountDownTimer {
		Button checking;
		public TimeCount(long millisInFuture, long countDownInterval,Button checking) {
			super(millisInFuture, countDownInterval);
			this.checking = checking;
		}

		@Override
		public void onFinish() {
			checking.setText("重新验证");
			checking.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			checking.setClickable(false);
			// Integer division drops the fraction; for example, 59999 ms left shows "59秒".
			checking.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
