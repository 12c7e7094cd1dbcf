/*
 * Shows the signed-in account's login id, saved password and phone-binding state, and lets the
 * user change the password in a modal dialog. onCreate binds the views once. onResume reloads the
 * owner user from UsersManager and the last login record from MainApplication each time the screen
 * returns, so both fields reflect changes made on other screens. Clicks go through onClick: the
 * password row opens initAmenddialog and the phone row opens the mobile-auth screen. A successful
 * change writes the new password into the login record, the stored user and the on-screen field.
 */
package com.lanbetia.tab5.user;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.BaseActivityChild;
import com.app.MainApplication;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.net.HttpClientUtil;
import com.google.gson.Gson;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanbetia.model.ModeError;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeUserLogined;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class UserCenterSettingAccount extends BaseActivityChild implements OnClickListener {

	/**
	 * Read from the launching intent's extras under the key actionid, and stays null when no
	 * extras were passed.
	 */
	String actionid;
	boolean _menuVisibility = true;

	private TextView userLoginId;

	private EditText userPassword;
	private LinearLayout amendPassword;

	private LinearLayout bindLayout;
	private EditText userPhoneNumber;
	private TextView isbindText;

	/**
	 * Both are refreshed in onResume and read later by onClick and the dialog callbacks; either
	 * may be null when no user is signed in or no login was recorded.
	 */
	ModeUser modeUser;
	ModeUserLogined userLogined;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_setting_account);
		initView();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			actionid = bundle.getString("actionid");
		}
		AppGlobal.getInstance().topBannerLeft(this, "账户密码", "aaa");
	}

	/**
	 * Must run after setContentView so the lookups find the layout's views; it registers this
	 * activity as the click handler for the two tappable rows.
	 */
	private void initView() {
		userLoginId = (TextView) findViewById(R.id.usercenter_settingaccount_userloginId);
		userPassword = (EditText) findViewById(R.id.usercenter_settingaccount_loginpassword);
		amendPassword = (LinearLayout) findViewById(R.id.usercenter_settingaccount_amendpassword);

		bindLayout = (LinearLayout) findViewById(R.id.usercenter_settingaccount_bindphone);
		userPhoneNumber = (EditText) findViewById(R.id.usercenter_settingaccount_bindnumber);
		isbindText = (TextView) findViewById(R.id.usercenter_settingaccount_isbind);

		amendPassword.setOnClickListener(this);
		bindLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		modeUser = UsersManager.getInstance().get_userOwner();
		userLogined = MainApplication.getInstance().getLastLogined();
		if (modeUser != null) {
			userLoginId.setText(modeUser.getUid());

			if (userPassword == null) {
				Show.showFailToast(this, (userPassword == null) + "==password");
			}
			if (userLogined != null) {
				userPassword.setText(userLogined.getPassword());
			}
			// A verified mobile shows the number and the bound label; otherwise only the unbound
			// label is shown, in red, and the number field is left as it was.
			if (modeUser.getMobile_auth_status()) {
				userPhoneNumber.setText(modeUser.getMobile());
				isbindText.setText("已绑定");
			} else {
				isbindText.setText("未绑定");
				isbindText.setTextColor(Color.RED);
			}
		} else {
			Show.showFailToast(this, "尚未登录");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usercenter_settingaccount_amendpassword:
			initAmenddialog();
			break;
		case R.id.usercenter_settingaccount_bindphone:
			// Only an unverified mobile leads to the auth screen, so tapping the row when already
			// verified opens nothing.
			if (modeUser != null && !modeUser.getMobile_auth_status()) {
				AppGlobal.getInstance().jump(this, 1, UserCenterUpdateMobileAuth.class);
			}

		default:
			break;
		}
	}

	/**
	 * Builds a fresh dialog on each call and prefills the old-password field from the last login
	 * record when one exists.
	 */
	public void initAmenddialog() {

		final Dialog dialog = new Dialog(this);
		View view = View.inflate(this, R.layout.user_passwordamend, null);

		final EditText oldPassword = (EditText) view.findViewById(R.id.amend_dialog_oldpassword);
		final EditText newPassword = (EditText) view.findViewById(R.id.amend_dialog_newpassword);
		Button btn_back = (Button) view.findViewById(R.id.amend_dialog_back);
		Button btn_ok = (Button) view.findViewById(R.id.amend_dialog_ok);
		if (userLogined != null) {

			oldPassword.setText(userLogined.getPassword());
		}

		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Sizes the dialog to the full screen width and a third of the height; for example, a
		// 1080x1920 pixel screen gives a 1080x640 dialog.
		params.width = getResources().getDisplayMetrics().widthPixels;
		params.height = getResources().getDisplayMetrics().heightPixels / 3;
		window.setAttributes(params);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// The dialog is not cancelable, so the back key won't dismiss it; only the back button or
		// a successful change closes it.
		dialog.setCancelable(false);
		dialog.setContentView(view);
		dialog.show();

		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rejects fewer than four characters: "abc" shows the length message and sends
				// nothing, while "abcd" is submitted.
				if (newPassword.getText().toString().length() < 4) {
					Show.showMessages(UserCenterSettingAccount.this, "密码长度不得小于4位");
				} else {
					RequestParams params = new RequestParams();
					params.put("password", newPassword.getText().toString());
					HttpClientUtil.passWordChange(params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								// The response body is decoded as UTF-8 JSON into ModeError, and a
								// negative error code means the server refused the change.
								String result = new String(responseBody, "utf-8");
								Gson gson = new Gson();
								ModeError error = gson.fromJson(result, ModeError.class);
								if (error.getError() < 0) {// 失败
									Show.showFailToast(UserCenterSettingAccount.this, "抱歉，修改失败，请稍后重试");
								} else {
									Show.showFailToast(UserCenterSettingAccount.this, "密码修改成功");
									// Reuses the cached owner when present; otherwise it builds a
									// fresh user whose uid, sid and sex come from the login
									// record.
									ModeUser _user = modeUser != null ? modeUser : new ModeUser();
									if (userLogined != null) {
										userLogined.setPassword(newPassword.getText().toString());
										_user.setUid(userLogined.getUid());
										_user.setSid(userLogined.getSid());
										if (modeUser == null) _user.setSex(userLogined.getSex());
									}
									_user.setPassword(newPassword.getText().toString());
									// Both the login record and the data manager's stored user get
									// the new password, so a later automatic login uses it.
									MainApplication.getInstance().createUserLoginByChangePassword(_user);
									MainApplication.getInstance().getDataMagager()
											.updateUser(_user.getUid(), newPassword.getText().toString());
									userPassword.setText(newPassword.getText().toString());

									// The dialog closes only here, after success, so it stays open
									// for another try after a refused change.
									dialog.cancel();
								}

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

						}
					});
				}

			}
		});

	}

}
