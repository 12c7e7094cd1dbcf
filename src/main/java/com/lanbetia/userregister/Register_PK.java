/*
 * Shows two recommended users, taken from the front of the welcome PK list that UsersManager
 * returns, with six indicator dots. Tapping either user rings that user with "pk" and opens a new
 * Register_PK, which reads the list again and removes the next pair. When fewer than two entries
 * are left, it sends the user to avatar upload if avatar_auth is -1 or -2 and this isn't the first
 * login; otherwise it goes home. Each creation also saves a status record for the last-logged-in
 * user through the application's data manager.
 */
package com.lanbetia.userregister;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AActivity;
import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.norravio.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanbetia.model.ModeWelcomePkUser;
import com.lanbetia.model.UserMessagesStatus;
import com.lanbetia.user.login.UserLogin;

import java.util.LinkedList;

public class Register_PK extends AActivity {

	UserRegisterManager.UserDataType dataType;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;
	LinkedList<ModeWelcomePkUser> welcomePkList;

	/**
	 * 监听返回键，回到首页或去上传头像
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true) on both of its paths. Other keys return false without calling
		// super.
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// This is the same rule as the fewer-than-two branch of onCreate. For the avatar path
			// this screen is finished; for home it is left in place.
			if ((UsersManager.getInstance().get_userOwner().getAvatar_auth() == -1 || UsersManager
					.getInstance().get_userOwner().getAvatar_auth() == -2)
					&& !Constants.IsFirstLogin) {
				AppGlobal.getInstance().goUpdateAvatar(this);
				// 结束此层Activity
				this.finish();
			} else {
				AppGlobal.getInstance().goHome(this);
			}
		} else {
			res = false;
		}
		return res;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_pk);

		initView();

		String uid = MainApplication.getInstance().getLastLogined().getUid();

		// The status string joins the uid, a fixed literal and Util.getShortTime(). Every creation
		// stores one, including each new screen opened after a pick.
		String command = uid + "_daily_recommended" + Util.getShortTime();

		UserMessagesStatus status = new UserMessagesStatus();
		status.setUid(uid);
		status.setStatus(command);

		MainApplication.getInstance().getDataMagager().createMessagesStatus(status);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable._avatar_girl_default)
				// 默认图片
				.showImageForEmptyUri(R.drawable._avatar_girl_default)
				// 错误图片
				.showImageOnFail(R.drawable._avatar)
				// 指定图片缓存在内存中
				.cacheInMemory(true)
				// 指定图片缓存在SD卡中
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(4)).build();

		welcomePkList = UsersManager.getInstance().getWelcomePkList();

		// The dots count pairs: 12 entries give 12/2 = 6, so only rb1 is selected, while 2 or 3
		// entries give 1, so all six are selected. Sizes of 14 or more match no branch and leave
		// every dot unselected.
		int _size = welcomePkList.size();

		if (_size >= 2) {
			if (_size / 2 == 6) {
				rb1.setImageResource(R.drawable.page_indicator_select);
			}
			if (_size / 2 == 5) {
				rb1.setImageResource(R.drawable.page_indicator_select);
				rb2.setImageResource(R.drawable.page_indicator_select);
			}
			if (_size / 2 == 4) {
				rb1.setImageResource(R.drawable.page_indicator_select);
				rb2.setImageResource(R.drawable.page_indicator_select);
				rb3.setImageResource(R.drawable.page_indicator_select);
			}
			if (_size / 2 == 3) {
				rb1.setImageResource(R.drawable.page_indicator_select);
				rb2.setImageResource(R.drawable.page_indicator_select);
				rb3.setImageResource(R.drawable.page_indicator_select);
				rb4.setImageResource(R.drawable.page_indicator_select);
			}
			if (_size / 2 == 2) {
				rb1.setImageResource(R.drawable.page_indicator_select);
				rb2.setImageResource(R.drawable.page_indicator_select);
				rb3.setImageResource(R.drawable.page_indicator_select);
				rb4.setImageResource(R.drawable.page_indicator_select);
				rb5.setImageResource(R.drawable.page_indicator_select);
			}
			if (_size / 2 == 1) {
				rb1.setImageResource(R.drawable.page_indicator_select);
				rb2.setImageResource(R.drawable.page_indicator_select);
				rb3.setImageResource(R.drawable.page_indicator_select);
				rb4.setImageResource(R.drawable.page_indicator_select);
				rb5.setImageResource(R.drawable.page_indicator_select);
				rb6.setImageResource(R.drawable.page_indicator_select);
			}
			// Removing the entries changes the list object that UsersManager returned, and this
			// pair is captured as final for the click listeners below.
			final ModeWelcomePkUser _pkUser1 = welcomePkList.removeFirst();
			final ModeWelcomePkUser _pkUser2 = welcomePkList.removeFirst();

			// 昵称1
			TextView _usertext1 = (TextView) findViewById(R.id.welcome_pk_textview_user1);
			// 昵称2
			TextView _usertext2 = (TextView) findViewById(R.id.welcome_pk_textview_user2);
			// 年龄身高省份
			TextView _userdetails1 = (TextView) findViewById(R.id.tv_pk_details_left);
			// 年龄身高省份
			TextView _userdetails2 = (TextView) findViewById(R.id.tv_pk_details_right);

			// 头像1
			ImageView _userimage1 = (ImageView) findViewById(R.id.welcome_pk_imageview_user1);
			// 头像2
			ImageView _userimage2 = (ImageView) findViewById(R.id.welcome_pk_imageview_user2);

			// Both images are given this same params object, so they share one size of 100 × 125
			// dp converted to pixels.
			ViewGroup.LayoutParams params1 = _userimage1.getLayoutParams();

			params1.width = (int) dip2px(this, 100.0f);
			params1.height = (int) dip2px(this, 125.0f);

			_userimage1.setLayoutParams(params1);
			_userimage2.setLayoutParams(params1);

			LinearLayout _userbutton1 = (LinearLayout) findViewById(R.id.welcome_pk_button_user1);
			LinearLayout _userbutton2 = (LinearLayout) findViewById(R.id.welcome_pk_button_user2);

			if (_userimage1 != null && _userimage2 != null) {
				// Small avatar paths are resolved through Util.getImagePath and loaded with the
				// shared rounded, cached options.
				String imgs1 = Util.getImagePath(_pkUser1.getSmall_avatar());
				String imgs2 = Util.getImagePath(_pkUser2.getSmall_avatar());
				imageLoader.displayImage(imgs1, _userimage1, options);
				imageLoader.displayImage(imgs2, _userimage2, options);
			}

			_usertext1.setText(_pkUser1.getNickname());
			_usertext2.setText(_pkUser2.getNickname());
			// The details line reads age, then "岁|", height, "|", province; for example, age 25
			// and height 165 give "25岁|165|" followed by the province.
			_userdetails1.setText(_pkUser1.getAge() + "岁|"
					+ _pkUser1.getHeight() + "|" + _pkUser1.getProvince());
			_userdetails2.setText(_pkUser2.getAge() + "岁|"
					+ _pkUser2.getHeight() + "|" + _pkUser2.getProvince());

			if (_userbutton1 != null) {
				_userbutton1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The third argument to Ring is null. This activity isn't finished, so
						// each pick stacks another Register_PK on top of it.
						UsersManager.getInstance().Ring(_pkUser1.getUid(),
								"pk", null);
						Intent intent = new Intent(Register_PK.this,
								Register_PK.class);
						Register_PK.this.startActivity(intent);
					}
				});
			}
			if (_userbutton2 != null) {
				_userbutton2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UsersManager.getInstance().Ring(_pkUser2.getUid(),
								"pk", null);
						Intent intent = new Intent(Register_PK.this,
								Register_PK.class);
						Register_PK.this.startActivity(intent);
					}
				});
			}

			AppGlobal.getInstance().__topBanner(this, "每日推荐", null,
					UserLogin.class);

		} else {
			// Fewer than two entries means no pair can be shown, so the user is sent on at once.
			if ((UsersManager.getInstance().get_userOwner().getAvatar_auth() == -1 || UsersManager
					.getInstance().get_userOwner().getAvatar_auth() == -2)
					&& !Constants.IsFirstLogin) {
				AppGlobal.getInstance().goUpdateAvatar(this);
				Register_PK.this.finish();
			} else {
				AppGlobal.getInstance().goHome(this);
			}
		}
	}

	private ImageView _ko1, _ko2;
	private ImageView rb1, rb2, rb3, rb4, rb5, rb6;
	private TextView txt_pk;

	void initView() {
		rb1 = (ImageView) findViewById(R.id.rb_pk_1);
		rb2 = (ImageView) findViewById(R.id.rb_pk_2);
		rb3 = (ImageView) findViewById(R.id.rb_pk_3);
		rb4 = (ImageView) findViewById(R.id.rb_pk_4);
		rb5 = (ImageView) findViewById(R.id.rb_pk_5);
		rb6 = (ImageView) findViewById(R.id.rb_pk_6);

		txt_pk = (TextView) findViewById(R.id.tv_pk_);

		// The first two characters get the app's main colour and characters 2–3 a fixed colour.
		// setSpan throws if the text is shorter than four characters.
		SpannableStringBuilder build = new SpannableStringBuilder(txt_pk
				.getText().toString());
		ForegroundColorSpan spanred = new ForegroundColorSpan(getResources()
				.getColor(R.color.mainColor));
		ForegroundColorSpan spanBlue = new ForegroundColorSpan(0xFF00A0E0);
		build.setSpan(spanred, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		build.setSpan(spanBlue, 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_pk.setText(build);

		TextView _texttip = (TextView) findViewById(R.id.top_center);
		// The title is changed only when isPk_register() is false, so the banner title set later
		// in onCreate can still override it.
		if (!UsersManager.getInstance().isPk_register()) {
			if (_texttip != null) {
				_texttip.setText("每日推荐");
			}
		}
	}

	private float dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 125 dp gives
		// 187.5 + 0.5 = 188.
		return dpValue * scale + 0.5f;
	}
}
