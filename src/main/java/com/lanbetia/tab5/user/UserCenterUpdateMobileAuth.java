/*
 * Binds a phone number to the owner account in two steps. The first button checks the typed number
 * with Util.isMobile, stores it in _mobile and posts it to the server; when the reply is accepted,
 * a 60-second countdown runs on that button. The second button posts the typed code together with
 * the stored _mobile. On success it marks the owner as mobile-authenticated, returns RESULT_OK
 * carrying actionid and closes, so the send step has to come before the verify step.
 */
package com.lanbetia.tab5.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.BaseActivityChild;
import com.app.MainApplication;
import com.app.main.manager.AppGlobal;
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

/**
 * 简介：用户中心－修改手机认证
 */
public class UserCenterUpdateMobileAuth extends BaseActivityChild {
	ScrollView _scrollview_main;
	final static int DATE_DIALOG_ID = 0;
	ModeUser _user = null;

	private EditText editTextNickName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_update_mobileauth);
		editTextNickName = (EditText) findViewById(R.id.usercenter_update_textview_nickname);
		MainApplication appState = ((MainApplication) getApplicationContext());
		_user = UsersManager.getInstance().getUserOwner();
		init();

		// actionid comes from the launch extras and is used by the back button and as the action
		// of the result intent.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			actionid = bundle.getString("actionid");
		}
		topBanner("绑定手机");
	}

	/**
	 * The left button goes back through transferBack with actionid; the right button is hidden and
	 * has an empty handler.
	 */
	public void topBanner(String title) {
		TextView top_left = (TextView) findViewById(R.id.top_left);
		TextView top_right = (TextView) findViewById(R.id.top_right);
		if (top_left != null) {
			top_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppGlobal.getInstance().transferBack(
							UserCenterUpdateMobileAuth.this, actionid);
				}

			});
		}
		if (top_right != null) {
			top_right.setVisibility(View.INVISIBLE);
			top_right.setText("保存");
			top_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}

			});
		}
		TextView top_center = (TextView) findViewById(R.id.top_center);
		if (top_center != null) {
			top_center.setText(title);
		}
	}

	private EditText _mobileauth_text;
	private EditText _mobileauth_config_text;
	/**
	 * Holds the current countdown; each onFinish swaps in a fresh 60-second TimeCount bound to the
	 * same button.
	 */
	private TimeCount time;

	private void init() {
		// 主面板滚动
		_scrollview_main = (ScrollView) findViewById(R.id.scrollview_main);
		_scrollview_main.smoothScrollTo(0, 20);

		_mobileauth_text = (EditText) findViewById(R.id.usercenter_security_edittext_mobileauth);

		final Button _mobileauth = (Button) findViewById(R.id.usercenter_security_button_mobileauth);
		_mobileauth_config_text = (EditText) findViewById(R.id.usercenter_security_edittext_mobileauth_config);
		final Button _mobileauth_config = (Button) findViewById(R.id.usercenter_security_button_mobileauth_config);

		// 时间框
		time = new TimeCount(60*1000, 1000,_mobileauth);

		_mobileauth.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in a field so the later verify click sends this same number even if the
				// text is edited.
				_mobile = _mobileauth_text.getText().toString();
				boolean _ismob = Util.isMobile(_mobile);
				if (_ismob) {
					mobileAuth(_mobile);
				} else {
					Show.showDialog(UserCenterUpdateMobileAuth.this, "亲，手机号码填错了哦，检查一下");
				}
			}
		});
		_mobileauth_config.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				_verifycode = _mobileauth_config_text.getText().toString();
				mobileVerifyCode(_mobile, _verifycode);
			}
		});

	}

	String _mobile;
	String _verifycode;
	String actionid;

	/**
	 * Posts only the number; the reply is parsed as a ModeResult, where a negative error means
	 * rejection.
	 */
	private void mobileAuth(String mobile) {
		MainApplication appState = (MainApplication) getApplicationContext();
		UsersManager.getInstance().getUserOwner();
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		HttpClientUtil.mobileAuth(params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decoded with the platform default charset before Gson parses it.
				String result = new String(responseBody);
				try {
					Gson gson = new Gson();
					ModeResult mr = gson
							.fromJson(result, ModeResult.class);

					// On rejection the server's reason is toasted; any parse exception is caught,
					// so a malformed reply leaves the screen unchanged.
					if (mr.getError() < 0) {
						Toast.makeText(UserCenterUpdateMobileAuth.this,
								"" + mr.getError_reason(), Toast.LENGTH_LONG)
								.show();
					} else {
						// The countdown, which also disables the button, starts only after the
						// server accepts the send.
						time.start();
					}

				} catch (JsonSyntaxException e) {
				} catch (JsonParseException e) {
				} catch (Exception e) {
				}
			}

		});
	}

	/**
	 * Sends the code with the stored number; the owner object is captured as final so the callback
	 * can update it.
	 */
	private void mobileVerifyCode(String mobile, String verifycode) {
		MainApplication appState = (MainApplication) getApplicationContext();
		final ModeUser _mu = UsersManager.getInstance().getUserOwner();
		RequestParams params = new RequestParams();
		// The number the code was sent to, not the field's text, which may have been edited since.
		String num = mobile;
		params.put("verify_code", verifycode);
		params.put("mobile", "" + num);
		HttpClientUtil.mobileVerifyCode(params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					Gson gson = new Gson();
					ModeResult mr = gson
							.fromJson(result, ModeResult.class);
					// A non-negative error counts as success, the same threshold mobileAuth uses.
					if (mr.getError() >= 0) {
						_mu.setMobile_auth_status(true);
						// The action string lets the caller match this result to the request it
						// started.
						setResult(RESULT_OK, new Intent().setAction(actionid));
						finish();
					} else {
						Toast.makeText(UserCenterUpdateMobileAuth.this,
								"" + mr.getError_reason(), Toast.LENGTH_LONG)
								.show();
					}

				} catch (JsonSyntaxException e) {
					// Each of the three catch branches shows the same retry toast, so any parse
					// failure looks the same to the user.
					Show.showFailToast(UserCenterUpdateMobileAuth.this, "验证失败，请稍后重试");
				} catch (JsonParseException e) {
					Show.showFailToast(UserCenterUpdateMobileAuth.this, "验证失败，请稍后重试");
				} catch (Exception e) {
					Show.showFailToast(UserCenterUpdateMobileAuth.this, "验证失败，请稍后重试");
				}
			}
		});
	}

	/**
	 * Drives the resend button: while it counts down the button is unclickable and shows seconds
	 * left, and at the end it becomes clickable with retry text.
	 */
	class TimeCount extends CountDownTimer {
		Button checking;

		public TimeCount(long millisInFuture, long countDownInterval,
				Button checking) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

			this.checking = checking;
		}

		@Override
		public void onFinish() {// 计时完毕时触发

			checking.setText("重新验证");
			// Replaces the outer time field, so the next successful send starts a new full minute.
			time = new TimeCount(60*1000, 1000,checking);
			checking.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set on every tick because this class never disables the button before the first
			// tick.
			checking.setClickable(false);
			// Integer division gives whole seconds, e.g. 45500 ms left gives 45, shown as "45秒".
			checking.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
