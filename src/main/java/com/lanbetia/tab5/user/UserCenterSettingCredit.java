/*
 * Shows the user's honesty star rating from the server, with a breakdown per criterion and buttons
 * that lead to the screens where more stars are earned. onResume calls getCreditInfo every time
 * the screen returns, so stars earned elsewhere appear on return. The asynchronous response either
 * shows the failure layout, or hides it, reveals the scroll view and passes the parsed ModeHonest
 * to init. init rebuilds all the text and rewires the four buttons on every successful load, and
 * onClick sends them to the profile, photo, mobile and identity screens.
 */
package com.lanbetia.tab5.user;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.BaseActivityChild;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.net.HttpClientUtil;
import com.google.gson.Gson;
import com.norravio.main.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanbetia.model.ModeHonest;
import com.lanbetia.model.ModeUser;

import org.apache.http.Header;

public class UserCenterSettingCredit extends BaseActivityChild implements OnClickListener {
	/**
	 * Defaults to "0" and is replaced by the intent's actionid extra when extras exist; it is
	 * passed to the top banner.
	 */
	String actionid = "0";
	boolean _menuVisibility = true;
	ScrollView _scrollview_main;
	ModeUser _user = new ModeUser();

	private LinearLayout failed_layout;

	private Button setting_userInfo, setting_auth_phone, setting_post_photo, setting_auth_identity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_setting_credit);
		_scrollview_main = (ScrollView) findViewById(R.id.scrollview_main);
		// Scrolls the main view 20 pixels down at start; its visibility is toggled later by the
		// network result.
		_scrollview_main.smoothScrollTo(0, 20);

		failed_layout = (LinearLayout) findViewById(R.id.faild_request);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			actionid = bundle.getString("actionid");
		}
		AppGlobal.getInstance().topBannerLeft(this, "诚信中心", actionid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getCreditInfo();
	}

	/**
	 * Called only from the success path of getCreditInfo, so modeHonest is always the parsed
	 * server response.
	 */
	private void init(ModeHonest modeHonest) {

		// 文字

		UsersManager _um = UsersManager.getInstance();
		_um.getUserOwner();

		// These HTML strings are rendered with Html.fromHtml, with numbers from modeHonest spliced
		// in; for example, a total of 3 appears in red as 3 followed by the star label.
		String str1 = "<h1>诚信中心</h1> <br>作为严肃的婚恋网站，诚信级别越高，对方就会对您更多一份信任，更容易对您敞开心扉，提升交友成功率，同时：</br><br></br>" + "<br>※通过认证的会员将获得示例网的推荐，获得更高的关注度！</br><br></br>"
				+ "<br>※星级越高的用户，将在搜索结果中排名靠前，相同条件下优先得到匹配。</br><br></br>" + "<br>您当前的诚信星级 "
				+ " <font color='red'>" + modeHonest.getTotal() + " 星 </font></br> ";

		String str2 = "<br>资料完善度90%可获1颗星</br>" + "<br>目前" + modeHonest.getIntegrity() + "%；已获" + modeHonest.getIntegrity_stars()
				+ "颗星</br> ";

		String str3 = "<br>手机号码认证可获1颗星，</br>" + "<br>已获" + modeHonest.getMobile_stars() + "颗星</br>";

		String str4 = "<br>身份证认证</br>" + "<br>可获2颗星，已获" + modeHonest.getIdcard_stars() + "颗星</br>";

		// Plain text with a newline instead of HTML, which is why it is set without Html.fromHtml:
		// fromHtml would fold the newline into a space.
		String str5 = "上传3张以上照片可获得1颗星，\n已获得" + modeHonest.getAlbum_stars() + "颗星";

		ImageView setting_imageview_credit = (ImageView) findViewById(R.id.setting_imageview_credit);
		ImageView setting_imageview_account = (ImageView) findViewById(R.id.setting_imageview_account);
		ImageView setting_imageview_messages = (ImageView) findViewById(R.id.setting_imageview_messages);
		ImageView setting_imageview_security = (ImageView) findViewById(R.id.setting_imageview_security);
		ImageView setting_imageview_help = (ImageView) findViewById(R.id.setting_imageview_help);
		ImageView setting_imageview_about = (ImageView) findViewById(R.id.setting_imageview_about);
		ImageView setting_imageview_feedback = (ImageView) findViewById(R.id.setting_imageview_feedback);
		TextView textview1 = (TextView) findViewById(R.id.setting_credit_textview1);
		textview1.setText(Html.fromHtml(str1));
		TextView textview2 = (TextView) findViewById(R.id.setting_credit_textview2);
		textview2.setText(Html.fromHtml(str2));
		TextView textview3 = (TextView) findViewById(R.id.setting_credit_textview3);
		textview3.setText(Html.fromHtml(str3));
		TextView textview4 = (TextView) findViewById(R.id.setting_credit_textview4);
		textview4.setText(Html.fromHtml(str4));
		TextView textview5 = (TextView) findViewById(R.id.setting_credit_textview5);
		textview5.setText(str5);

		setting_userInfo = (Button) findViewById(R.id.settingcredit_button_info);
		setting_auth_phone = (Button) findViewById(R.id.settingcredit_button_mobile);
		setting_auth_identity = (Button) findViewById(R.id.settingcredit_button_identity);
		setting_post_photo = (Button) findViewById(R.id.settingcredit_button_post_photo);

		setting_userInfo.setOnClickListener(this);
		setting_auth_phone.setOnClickListener(this);
		setting_auth_identity.setOnClickListener(this);
		setting_post_photo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingcredit_button_info:
			AppGlobal.getInstance().jump(this, 0, UserCenterUpdateNew.class);
			break;
		case R.id.settingcredit_button_post_photo:
			AppGlobal.getInstance().jump(this, 100, UserCenterPhotos.class);
			break;
		case R.id.settingcredit_button_mobile:
			AppGlobal.getInstance().jump(this, 0, UserCenterUpdateMobileAuth.class);
			break;
		case R.id.settingcredit_button_identity:
			// Identity verification is checked when the button is tapped; once verified, the
			// button is disabled, relabelled and greyed instead of opening the auth screen.
			if (!UsersManager.getInstance().get_userOwner().getidCard_auth_status()) {
				AppGlobal.getInstance().jump(this, 0, UserCenterUpdateIdCardAuth.class);
			} else {
				setting_auth_identity.setClickable(false);
				setting_auth_identity.setText("已认证");
				setting_auth_identity.setBackgroundColor(0xffcccccc);
			}
			break;
		}
	}

	/**
	 * 获取目前的诚信信息
	 */
	public void getCreditInfo() {
		// Sends the honest request; the handler runs after the response arrives, so the screen
		// keeps its previous state until then.
		HttpClientUtil.honest(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				Gson gson = new Gson();
				ModeHonest mh = gson.fromJson(new String(bytes), ModeHonest.class);
				// A negative error leaves the current layout as it is and only toasts the server's
				// reason.
				if (mh.getError() < 0) {
					Show.showFailToast(UserCenterSettingCredit.this, mh.getError_reason());
				} else {
					failed_layout.setVisibility(View.GONE);
					_scrollview_main.setVisibility(View.VISIBLE);
					init(mh);
				}

			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// A network or HTTP failure swaps the content for the failure layout, and the next
				// onResume tries again.
				failed_layout.setVisibility(View.VISIBLE);
				_scrollview_main.setVisibility(View.GONE);
			}
		});
	}
}
