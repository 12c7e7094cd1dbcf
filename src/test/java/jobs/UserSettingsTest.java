/*
 * Exercises the tab-5 settings, account, message, credit, verification and visitor screens against
 * the stub server. Tests log in through the base class and act on views and dialogs. They then
 * check the stub Store, the stored login in MainApplication or the owner in UsersManager. Some
 * tests make the server fail for a path with withBrokenServer and check that the screen recovers
 * on a later request. loaded() serves the web-view screens, and refreshOwner() re-reads the owner
 * after a test changes it on the server.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.main.manager.UsersManager;
import com.app.UpdateVersionActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lanbetia.data.AppDatabaseHelper;
import com.lanbetia.main.MainFrame;
import com.lanbetia.model.ModeUserLogined;
import com.lanbetia.tab2.search.UserDetails;
import com.lanbetia.tab5.user.*;
import com.lanbetia.user.login.UserLogin;
import com.norravio.main.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.server.Store;

/** Tab 5: settings, account and password, do-not-disturb, credit, mobile and id checks, visitors. */
public class UserSettingsTest extends UserScreensBase {

	private String loaded() {
		// This returns the last URL the shadowed web view loaded, for screens that show a server
		// page.
		return shadowOf((WebView) host.find("pull_refresh_webview")).getLastLoadedUrl();
	}

	private void refreshOwner() throws Exception {
		// Clearing the owner forces getUserData to fetch it again, so changes made to the stored
		// user reach the app.
		UsersManager.getInstance().setUserOwner(null);
		UsersManager.getInstance().getUserData(null);
		until(() -> owner() != null);
	}

	@Test
	public void settingsRowsVersionCheckAndLogOut() throws Exception {
		logIn(1);
		open(MainFrame.class);
		((TabActivity) current()).getTabHost().setCurrentTab(4);
		run(1);
		tap("buttonsetting");
		assertEquals(UserCenterSetting.class, current().getClass());
		// Rows and screens are parallel arrays: rows[i] must open screens[i], and indices 3 to 5
		// get extra checks on what the screen loads or shows.
		String[] rows = { "setting_layout_credit", "setting_layout_account", "setting_layout_messages",
				"setting_layout_security", "setting_layout_help", "setting_layout_about", "setting_imageview_feedback" };
		Class<?>[] screens = { UserCenterSettingCredit.class, UserCenterSettingAccount.class, UserCenterSettingMessages.class,
				UserCenterSettingSecurity.class, UserCenterSettingHelp.class, UserCenterAbout.class, UserCenterSettingFeedback.class };
		for (int i = 0; i < rows.length; i++) {
			tap(rows[i]);
			assertEquals(screens[i], current().getClass());
			if (i == 3)
				assertTrue(loaded().startsWith(Constants.get_IP() + "/m/security_center?"));
			if (i == 4)
				assertTrue(loaded().startsWith(Constants.get_IP() + "/m/help_center?"));
			if (i == 5) {
				// The about screen must show the installed package's versionName.
				assertEquals("版本号：" + current().getPackageManager().getPackageInfo(current().getPackageName(), 0).versionName,
						text("about_versions_code"));
				assertEquals(Constants.IE, text("tv_url"));
			}
			current().finish();
		}
		// With softVersionCode 2 on the stub, the update row must open UpdateVersionActivity;
		// finally puts 0 back even if the wait fails.
		store().softVersionCode = 2;
		try {
			tap("setting_layout_update");
			until(() -> current() instanceof UpdateVersionActivity);
		} finally {
			store().softVersionCode = 0;
		}
		current().finish();
		// Logging out lands on UserLogin, and About still loads its page with no user logged in.
		tap("setting_button_loginout");
		assertEquals(UserLogin.class, current().getClass());
		open(UserCenterSettingAbout.class);
		assertEquals(Constants.get_IP() + "/m/about", loaded());
	}

	@Test
	public void passwordChangeUpdatesTheServerAndTheStoredLogin() throws Exception {
		Store.User u = logIn(1);
		String old = u.password;
		open(UserCenterSetting.class);
		tap("setting_layout_account");
		assertEquals(String.valueOf(u.uid), text("usercenter_settingaccount_userloginId"));
		tap("usercenter_settingaccount_amendpassword");
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.amend_dialog_newpassword)).setText("abc");
		// A three-character password is refused with a toast; the dialog stays open, so the same
		// field is refilled.
		d.findViewById(R.id.amend_dialog_ok).performClick();
		assertEquals("密码长度不得小于4位", shown());
		((TextView) d.findViewById(R.id.amend_dialog_newpassword)).setText("newpass1");
		d.findViewById(R.id.amend_dialog_ok).performClick();
		until(() -> "newpass1".equals(store().user(u.uid).password));
		// The new password must reach both the server and the stored login, so both are awaited.
		until(() -> "newpass1".equals(MainApplication.getInstance().getLastLogined().getPassword()));
		ModeUserLogined saved = MainApplication.getInstance().getLastLogined();
		assertEquals(String.valueOf(u.uid), saved.getUid());
		assertEquals(1, owner().getSex());// the owner is kept, not replaced by a bare user
		assertEquals("会员" + u.uid, owner().getNickname());
		// The old password is tried first and the new one second; only the second succeeds, which
		// leaves two UserLogin screens and one MainFrame, as counted below.
		for (String password : new String[] { old, "newpass1" }) {
			open(UserLogin.class);
			type("edittext_username", u.login_name);
			type("edittext_password", password);
			tap("userlogin_button_login");
			run(1);
		}
		assertTrue(current() instanceof MainFrame);
		assertEquals(2, host.screens.stream().filter(a -> a instanceof UserLogin).count());
		assertEquals(1, host.screens.stream().filter(a -> a instanceof MainFrame).count());
	}

	@Test
	public void accountWithoutAnOwnerOrAStoredLogin() throws Exception {
		// No user is logged in yet, so tapping bind phone must leave the account screen in front.
		open(UserCenterSettingAccount.class);
		tap("usercenter_settingaccount_bindphone");
		assertEquals(UserCenterSettingAccount.class, current().getClass());
		Store.User u = logIn(1);
		// Deleting every stored login makes getLastLogined return null until the password change
		// writes a new one for the owner.
		OpenHelperManager.getHelper(current(), AppDatabaseHelper.class).getLoginedDao().deleteBuilder().delete();
		open(UserCenterSettingAccount.class);
		tap("usercenter_settingaccount_amendpassword");
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.amend_dialog_newpassword)).setText("newpass2");
		d.findViewById(R.id.amend_dialog_ok).performClick();
		until(() -> MainApplication.getInstance().getLastLogined() != null);
		assertEquals("newpass2", MainApplication.getInstance().getLastLogined().getPassword());
		assertEquals(String.valueOf(u.uid), MainApplication.getInstance().getLastLogined().getUid());
		UsersManager.getInstance().setUserOwner(null);// a stored login, no owner in memory
		// Without an owner in memory, the change must still work from the stored login and keep
		// its uid.
		open(UserCenterSettingAccount.class);
		tap("usercenter_settingaccount_amendpassword");
		d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.amend_dialog_newpassword)).setText("newpass3");
		d.findViewById(R.id.amend_dialog_ok).performClick();
		until(() -> "newpass3".equals(MainApplication.getInstance().getLastLogined().getPassword()));
		assertEquals(String.valueOf(u.uid), MainApplication.getInstance().getLastLogined().getUid());
	}

	@Test
	public void doNotDisturbSwitchesAreCheckedSavedAndShownAgain() throws Exception {
		Store.User u = logIn(1);
		open(UserCenterSetting.class);
		tap("setting_layout_messages");
		// The info switch is refused while avatar_auth is not 1: it stays off and a toast explains
		// why.
		CompoundButton info = (CompoundButton) host.find("settingmessage_switchbutton_info");
		info.performClick();
		assertFalse(info.isChecked());
		assertTrue(shown().startsWith("亲，上传头像审核通过后"));
		// Once the stored avatar_auth is 1 and the owner is fetched again, the same click turns
		// the switch on.
		u.avatar_auth = 1;
		refreshOwner();
		info.performClick();
		assertTrue(info.isChecked());
		CompoundButton avatar = (CompoundButton) host.find("settingmessage_switchbutton_avatar");
		// The avatar switch is refused for an owner without a verified mobile.
		avatar.performClick();
		assertFalse(avatar.isChecked());
		assertEquals("您当前还没有验证手机，请先验证手机号码", shown());
		host.find("settingmessage_switchbutton_push").performClick();
		// top_right saves the states; opening the row again must show them as saved, with info and
		// push on and avatar off.
		tap("top_right");
		assertEquals("状态已保存", shown());
		tap("setting_layout_messages");
		assertTrue(((CompoundButton) host.find("settingmessage_switchbutton_info")).isChecked());
		assertTrue(((CompoundButton) host.find("settingmessage_switchbutton_push")).isChecked());
		assertFalse(((CompoundButton) host.find("settingmessage_switchbutton_avatar")).isChecked());
	}

	@Test
	public void creditStarsComeFromTheServer() throws Exception {
		Store.User u = logIn(1);
		// A verified mobile and three photos are set up on the stub; the screen must then show 2
		// stars in all, split as 1, 0 and 1 over the rows checked below.
		u.mobile_auth_status = true;
		for (int i = 0; i < 3; i++)
			store().addPhoto(u, new byte[] { 1 });
		open(UserCenterSetting.class);
		tap("setting_layout_credit");
		// The labels are filled from a reply, so the star text is awaited first.
		until(() -> text("setting_credit_textview1").contains("星"));
		assertTrue(text("setting_credit_textview1").contains("2 星"));
		assertTrue(text("setting_credit_textview3").contains("已获1颗星"));
		assertTrue(text("setting_credit_textview4").contains("已获0颗星"));
		assertTrue(text("setting_credit_textview5").contains("已获得1颗星"));
		tap("settingcredit_button_identity");
		assertEquals(UserCenterUpdateIdCardAuth.class, current().getClass());
	}

	@Test
	public void creditIsShownAgainWhenALaterRequestSucceeds() throws Exception {
		logIn(1);
		withBrokenServer("/none", () -> {// every request answers 404
			open(UserCenterSettingCredit.class);
			// A failed request hides the main scroll view, and the screen is left in that state.
			until(() -> host.find("scrollview_main").getVisibility() == View.GONE);
		});
		// Opening About and finishing it resumes the credit screen, whose new request now
		// succeeds, so the main view returns and the failure view hides.
		open(UserCenterSettingAbout.class);
		current().finish();
		until(() -> text("setting_credit_textview1").contains("星"));
		assertEquals(View.VISIBLE, host.find("scrollview_main").getVisibility());
		assertEquals(View.GONE, host.find("faild_request").getVisibility());
	}

	@Test
	public void mobileThenIdCard() throws Exception {
		Store.User u = logIn(1);
		UserCenterModified centre = (UserCenterModified) open(UserCenterModified.class);
		tap("image_medal_mobile");
		// Five digits are refused with an alert before any code is sent.
		type("usercenter_security_edittext_mobileauth", "12345");
		tap("usercenter_security_button_mobileauth");
		assertTrue(alert().contains("手机号码填错了"));
		type("usercenter_security_edittext_mobileauth", "13800138000");
		tap("usercenter_security_button_mobileauth");
		// The stub keeps the code it sent, so the test reads the right code from it.
		until(() -> store().mobileCode(u.uid) != null);
		type("usercenter_security_edittext_mobileauth", "13900000000");// edited after the code was sent
		// The right code with a 9 appended is wrong, so nothing is verified and a toast follows.
		type("usercenter_security_edittext_mobileauth_config", store().mobileCode(u.uid) + "9");
		tap("usercenter_security_button_mobileauth_config");
		assertFalse(store().user(u.uid).mobile_auth_status);
		until(() -> "验证码错误".equals(shown()));
		type("usercenter_security_edittext_mobileauth_config", store().mobileCode(u.uid));
		tap("usercenter_security_button_mobileauth_config");
		until(() -> store().user(u.uid).mobile_auth_status);
		// The stored mobile is the number the code was sent to, not the one typed afterwards.
		assertEquals("13800138000", store().user(u.uid).get("mobile"));
		centre.refresh();// as on resume
		// The refreshed owner must allow the id check now that the mobile is verified.
		until(() -> owner().isCan_idcard_auth());
		tap("image_medal_idcard");
		// An empty id form is refused with a toast.
		tap("user_center_idcard_submit");
		assertEquals("证件内容不能为空", shown());
		type("user_center_idcard_name", "张三");
		type("user_center_idcard_number", "110101199003071234");
		tap("user_center_idcard_submit");
		until(() -> store().user(u.uid).idcard_auth_status);
		assertEquals("110101199003071234", store().user(u.uid).idcard_no);
		// an owner who has not verified the mobile yet gets the pay layout
		logIn(1);
		open(UserCenterUpdateIdCardAuth.class);
		type("user_center_idcard_name", "李四");
		type("user_center_idcard_number", "110101199003071234");
		tap("user_center_idcard_submit");
		assertEquals(View.VISIBLE, host.find("user_center_idcard_pay_layout").getVisibility());
	}

	@Test
	public void visitorsArePagedGreetedAndOpened() throws Exception {
		// me is visited once by the logged-in user through UserDetails and then by 21 new users,
		// giving 22 visitors.
		Store.User me = store().createUser(0, 26);
		me.profile.put("nickname", "我");
		logIn(1);
		host.start(new Intent(MainApplication.getInstance(), UserDetails.class).putExtra("uid", String.valueOf(me.uid)));
		until(() -> store().visits().stream().anyMatch(v -> v.visited == me.uid));
		Store.User last = null;
		for (int i = 0; i < 21; i++) {
			last = store().createUser(1, 30);
			last.profile.put("nickname", "访客" + i);
			store().visit(last.uid, me.uid);
		}
		// The last visitor created is the newest and is expected first in the list.
		final int newest = last.uid;
		logIn(me);
		open(UserCenterVisit.class);
		PullToRefreshListView pull = (PullToRefreshListView) host.find("pull_refresh_list");
		ListView list = pull.getRefreshableView();
		// Counts leave out header and footer rows; the first page holds 20 of the 22 visitors.
		until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 20);
		// Selecting near the end and then reporting an idle scroll state makes the list fetch the
		// next page, bringing the count to 22.
		list.setSelection(list.getAdapter().getCount() - 2);// scrolled to the end and stopped
		run(0.2);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 22);
		// inList scans from the top, so the first call button found is the newest visitor's.
		inList(list, R.id.search_button_call, null).performClick();
		until(() -> store().hasRung(me.uid, newest));
		// Position getHeaderViewsCount is the first real row, and tapping it opens that visitor's
		// details.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		run(1);
		assertTrue(current() instanceof UserDetails);
		assertEquals(String.valueOf(newest), current().getIntent().getStringExtra("uid"));
	}

	@Test
	public void visitorsAfterABrokenReplyAndARefreshOverTheRowsDrawn() throws Exception {
		// v's nickname holds markup, and the row must show it as raw text with the tags included.
		Store.User me = logIn(0), v = store().createUser(1, 30);
		v.profile.put("nickname", "<img src='a'/>阿明");
		store().visit(v.uid, me.uid);
		withBrokenServer("/m", () -> open(UserCenterVisit.class));// the first reply is a page, not the list
		PullToRefreshListView pull = (PullToRefreshListView) host.find("pull_refresh_list");
		ListView list = pull.getRefreshableView();
		// The last-item listener is called directly to fetch the list again after the broken first
		// reply.
		ReflectionHelpers.<PullToRefreshBase.OnLastItemVisibleListener>getField(pull, "mOnLastItemVisibleListener").onLastItemVisible();
		until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		assertTrue(((TextView) inList(list, R.id.search_textview_info, null)).getText().toString().startsWith("<img src='a'/>阿明"));
		// The call button is taken from the drawn row before a pull-down refresh starts.
		View call = inList(list, R.id.search_button_call, null);
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>>getField(pull, "mOnRefreshListener2").onPullDownToRefresh(pull);
		call.performClick();// the row is still drawn
		ReflectionHelpers.callInstanceMethod(list, "layoutChildren");// before the reply
		// When the refresh reply arrives, the list must still hold the single visitor.
		until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
	}
}
