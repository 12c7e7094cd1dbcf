/*
 * Inflates the shared settings layout, scrolls its main view slightly down and looks up its icon
 * views without attaching any behaviour to them. After that, onCreate reads the optional actionid
 * extra from the launching intent.
 */
package com.lanbetia.tab5.user;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.app.BaseActivityChild;
import com.norravio.main.R;
import com.lanbetia.model.ModeUser;

public class UserCenterSettingFeedback extends BaseActivityChild {
	/**
	 * Stays null unless the intent carried extras, in which case it holds the actionid string.
	 */
	String actionid;
	LinearLayout _menu;
	boolean _menuVisibility = true;
	ModeUser mu = new ModeUser();
	ScrollView _scrollview_main;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_setting);
		init();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			actionid = bundle.getString("actionid");
		}

	}

	/**
	 * Must run after setContentView, since every lookup depends on the settings layout being in
	 * place; the 20-pixel scroll offset is applied straight away.
	 */
	private void init() {

		_scrollview_main = (ScrollView) findViewById(R.id.scrollview_main);
		_scrollview_main.smoothScrollTo(0, 20);

		ImageView setting_imageview_credit = (ImageView) findViewById(R.id.setting_imageview_credit);
		ImageView setting_imageview_account = (ImageView) findViewById(R.id.setting_imageview_account);
		ImageView setting_imageview_messages = (ImageView) findViewById(R.id.setting_imageview_messages);
		ImageView setting_imageview_security = (ImageView) findViewById(R.id.setting_imageview_security);
		ImageView setting_imageview_help = (ImageView) findViewById(R.id.setting_imageview_help);
		ImageView setting_imageview_about = (ImageView) findViewById(R.id.setting_imageview_about);
		ImageView setting_imageview_feedback = (ImageView) findViewById(R.id.setting_imageview_feedback);

	}

}
