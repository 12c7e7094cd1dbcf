/*
 * Walks the start, registration, profile, welcome-pick, quick-register, login and
 * forgotten-password screens against the stub server Store. register opens Splash, which activates
 * the device and reaches Register, then submits an age and sex. It reads the new account back
 * through the last-logined record via registered. The @After hook releases the database helper so
 * each test starts from a fresh local store.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.main.manager.UsersManager;
import com.lanbetia.main.MainFrame;
import com.lanbetia.main.Splash;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeUserLogined;
import com.norravio.main.R;
import com.lanbetia.tab5.user.UpdateAvatar;
import com.lanbetia.user.login.ForgotPassword;
import com.lanbetia.user.login.UserLogin;
import com.lanbetia.userregister.Regist_Quick;
import com.lanbetia.userregister.Register;
import com.lanbetia.userregister.RegisterQuestion;
import com.lanbetia.userregister.RegisterWoman_PK;
import com.lanbetia.userregister.Register_PK;
import com.lanbetia.userregister.RegistrationAgreement;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Start, register, profile questions, welcome pick, quick register, log in, forgotten password. */
public class StartRegisterLoginTest extends AppTestBase {

	/** The ORMLite helper is static: released, the next test opens its own fresh database. */
	@After
	public void closeDatabase() {
		MainApplication.getInstance().getDataMagager().onDestroy();
	}

	/**
	 * An empty last-logined uid means nobody registered, and the method returns null instead of
	 * throwing on parseInt.
	 */
	private Store.User registered() {
		ModeUserLogined last = MainApplication.getInstance().getLastLogined();
		return last.getUid() == null ? null : store().user(Integer.parseInt(last.getUid()));
	}

	/** Registers from the launcher (activation, then Register) with the age at that spinner position. */
	private Store.User register(String sexButton, int agePos) throws Exception {
		open(Splash.class);
		until(() -> current() instanceof Register);
		((Spinner) host.find("spinner_age")).setSelection(agePos);
		tap(sexButton);
		until(() -> current() instanceof RegisterQuestion);
		return registered();
	}

	private String text(String id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	@Test
	public void freshInstallActivatesThenRegisters() throws Exception {
		// The splash activation adds exactly one device to the Store, keyed by the device_no saved
		// in the local active record.
		int devices = store().devices().size();
		open(Splash.class);
		run(1);
		assertTrue(current() instanceof Register);
		assertEquals(devices + 1, store().devices().size());
		String no = MainApplication.getInstance().getDataMagager().getActive().getDevice_no();
		assertTrue(store().devices().containsKey(no));
	}

	@Test
	public void savedLoginPicksOnceADayThenGoesHome() throws Exception {
		// With avatar_auth 1, the first launch shows the Register_PK pick and a second launch in a
		// new host goes straight home. With avatar_auth -1, the launch sends the user to
		// UpdateAvatar instead.
		Store.User u = savedLogin(store().createUser(0, 25).uid);
		u.avatar_auth = 1;
		open(Splash.class);
		run(1);
		assertTrue(current() instanceof Register_PK);
		newHost();
		open(Splash.class);
		run(1);
		assertTrue(current() instanceof MainFrame);
		newHost();
		u.avatar_auth = -1;
		open(Splash.class);
		run(1);
		assertTrue(current() instanceof UpdateAvatar);
	}

	@Test
	public void registerSavesLoginAndOpensQuestions() throws Exception {
		// The man button at spinner position 2 registers sex 1, age 20, and the local device
		// number.
		Store.User u = register("register_man", 2);
		assertEquals(1, u.sex);
		assertEquals(20, u.age);
		assertEquals(MainApplication.getInstance().getDataMagager().getActive().getDevice_no(), u.device_no);
		assertEquals(1, MainApplication.getInstance().getLastLogined().getSex());
		open(Register.class);
		tap("register_textview_registrationagreement");
		assertTrue(current() instanceof RegistrationAgreement);
		assertEquals("file:///android_asset/agreement.html",
				shadowOf((WebView) host.find("webview1")).getLastLoadedUrl());
	}

	@Test
	public void questionsCountDownAndReachTheServer() throws Exception {
		Store.User u = register("register_woman", 6);
		// Five taps count the step label down from 5 to 1, after which the nickname step is the
		// last.
		for (int left = 5; left >= 1; left--) {
			assertEquals("还剩余" + left + "步...", text("register_step_messages"));
			tap("registerbutton");
		}
		assertEquals("最后一步:)", text("register_step_messages"));
		type("user_update_edittext_nickname", "小雨");
		tap("user_update_button_ok");
		// Saving the nickname also sends the earlier answers, so every listed profile field is
		// non-empty on the server.
		until(() -> "小雨".equals(u.get("nickname")));
		assertTrue(current() instanceof UpdateAvatar);
		for (String k : new String[] { "height", "education", "income", "marriage", "love_type" })
			assertTrue(k, u.get(k) != null && !u.get(k).isEmpty());
	}

	@Test
	public void questionsOfAManGoHomeWhenTheWelcomeListComesEmpty() throws Exception {
		Store.User u = register("register_man", 2);
		for (int left = 5; left >= 1; left--)
			tap("registerbutton");
		// Blacklisting every sex-0 user against this man leaves the welcome list empty. The cached
		// list is cleared so it is fetched again, and with nothing to pick the flow goes home.
		for (Store.User w : store().users())
			if (w.sex == 0)
				store().black(w.uid, u.uid);
		UsersManager.getInstance().setWelcomePkList(null);
		type("user_update_edittext_nickname", "阿明");
		tap("user_update_button_ok");
		until(() -> current() instanceof MainFrame);
	}

	@Test
	public void questionsOfAManTellAWelcomeListThatIsNoJson() throws Exception {
		register("register_man", 2);
		for (int left = 5; left >= 1; left--)
			tap("registerbutton");
		UsersManager.getInstance().setWelcomePkList(null);
		type("user_update_edittext_nickname", "阿明");
		// While /m answers with a page instead of JSON, the failure shows as a custom toast view.
		// The flow still ends in MainFrame.
		withBrokenServer("/m", () -> {// the list comes as a page
			tap("user_update_button_ok");
			until(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null && "服务器繁忙，请稍后重试"
					.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_fail_message)).getText().toString()));
		});
		until(() -> current() instanceof MainFrame);
	}

	@Test
	public void welcomePickGreetsThePickedUser() throws Exception {
		Store.User me = savedLogin(2003);
		open(Splash.class);
		run(1);
		assertTrue(current() instanceof Register_PK);
		String name = text("welcome_pk_textview_user1");
		tap("welcome_pk_button_user1");
		// Picking user1 sends a greeting with src "pk". A null nickname is shown as empty text,
		// hence the replace before comparing.
		until(() -> store().greetings().stream().anyMatch(m -> m.from == me.uid));
		Store.Message m = store().greetings().stream().filter(g -> g.from == me.uid).findFirst().get();
		assertEquals("pk", m.src);
		assertEquals(name, String.valueOf(store().user(m.to).nickname()).replace("null", ""));
		assertTrue(current() instanceof MainFrame);
	}

	@Test
	public void womanPickGreetsAllOrSkips() throws Exception {
		Store.User me = savedLogin(1004);
		// Clearing the cached list makes RegisterWoman_PK fetch it, and the first two uids are
		// read once it arrives.
		UsersManager.getInstance().setWelcomePkList(null);
		open(RegisterWoman_PK.class);
		until(() -> UsersManager.getInstance().getWelcomePkList() != null);
		int a = Integer.parseInt(UsersManager.getInstance().getWelcomePkList().get(0).getUid());
		int b = Integer.parseInt(UsersManager.getInstance().getWelcomePkList().get(1).getUid());
		// The skip button greets both listed users. The skip text below leaves without greeting,
		// so the greeting count stays the same.
		tap("welcome_woman_pk_button_skip");
		until(() -> store().hasRung(me.uid, a) && store().hasRung(me.uid, b));
		assertTrue(current() instanceof MainFrame);
		int greetings = store().greetings().size();
		open(RegisterWoman_PK.class);
		tap("welcome_woman_pk_textview_skip");
		assertTrue(current() instanceof MainFrame);
		assertEquals(greetings, store().greetings().size());
	}

	@Test
	public void quickRegisterSetsTheOwner() throws Exception {
		open(Regist_Quick.class);
		tap("linear_regist_area");
		// Clicking the title inside the wheel dialog picks a place before OK closes it. The owner
		// then gets province 上海 and the first city of _cities row 1.
		Dialog wheel = ShadowDialog.getLatestDialog();
		wheel.findViewById(com.norravio.main.R.id.title).performClick();
		wheel.findViewById(com.norravio.main.R.id.dialog_wheelview_ok).performClick();
		assertFalse(wheel.isShowing());
		tap("linear_regist_birthday");
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so month 4 is stored as "1990-5-6".
		date.updateDate(1990, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tap("rb_rigest_sex_1");
		tap("btn_regist_submit");
		// Submitting sets the owner before returning, so no wait is needed.
		ModeUser owner = UsersManager.getInstance().getUserOwner();
		assertEquals("上海", owner.getProvince());
		assertEquals(com.app.constants.Constants._cities[1][0], owner.getCity());
		assertEquals("1990-5-6", owner.getBirthday());
		assertEquals(1, owner.getSex());
	}

	@Test
	public void loginChecksFieldsAndShowsTheServerError() throws Exception {
		open(UserLogin.class);
		type("edittext_username", "");
		tap("userlogin_button_login");
		// An empty username is rejected locally before any request.
		assertEquals("用户名或密码不能为空！", toast());
		type("edittext_username", "1002");
		type("edittext_password", "wrong");
		tap("userlogin_button_login");
		until(() -> "用户名或密码错误".equals(toast()));
		type("edittext_password", "123456");
		tap("userlogin_button_login");
		until(() -> current() instanceof MainFrame);
		assertEquals("1002", MainApplication.getInstance().getLastLogined().getUid());
		assertEquals(0, MainApplication.getInstance().getLastLogined().getSex());
	}

	@Test
	public void loginListsPastAccountsAndLinks() throws Exception {
		// Registering leaves this account saved locally, so the account list offers it with its
		// password.
		Store.User u = register("register_woman", 0);
		open(UserLogin.class);
		type("edittext_username", "");
		type("edittext_password", "");
		tap("button_userlogin_showusers");
		tap("textview_login_user_uid");
		assertEquals(String.valueOf(u.uid), text("edittext_username"));
		assertEquals(u.password, text("edittext_password"));
		ModeUser other = new ModeUser();
		other.setUid("2001");
		// A second local account gives the list two rows.
		MainApplication.getInstance().getDataMagager().createUser(other);
		tap("button_userlogin_showusers");// a row scrolled out is reused for the next account
		ListView users = (ListView) host.find("listview_userlogin_users");
		// Row 1 is built from row 0's view as convertView. The recycled row must show and fill in
		// the second account.
		users.getAdapter().getView(1, users.getAdapter().getView(0, null, users), users).findViewById(com.norravio.main.R.id.textview_login_user_uid).performClick();
		assertEquals("2001", text("edittext_username"));
		tap("userlogin_textview_forgotpassword");
		assertTrue(current() instanceof ForgotPassword);
		// Finishing ForgotPassword returns to the login screen for the register link.
		current().finish();
		tap("userlogin_button_register");
		assertTrue(current() instanceof Register);
	}

	@Test
	public void forgotPasswordChecksTheNumberThenCountsDown() throws Exception {
		// The user has a bound, verified mobile, and the old password is kept to detect the reset.
		Store.User u = store().createUser(0, 26);
		u.profile.put("mobile", "13912345678");
		u.mobile_auth_status = true;
		String old = u.password;
		open(ForgotPassword.class);
		// A five-digit number fails the local format check and shows an alert.
		type("usercenter_security_edittext_mobileauth", "12345");
		tap("usercenter_security_button_mobileauth");
		assertEquals("亲，手机号码填错了哦，检查一下",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		type("usercenter_security_edittext_mobileauth", "13900001111");
		tap("usercenter_security_button_mobileauth");
		// A well-formed number that no account binds gets the server's alert.
		until(() -> shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().equals("该手机号没有绑定账号"));
		type("usercenter_security_edittext_mobileauth", "13912345678");
		tap("usercenter_security_button_mobileauth");
		// The bound number makes the server change the password, and the button starts a countdown
		// ending in 秒.
		until(() -> !old.equals(u.password));
		until(() -> text("usercenter_security_button_mobileauth").endsWith("秒"));
	}
}
