/*
 * Drives the running MainApplication through the AppTestBase helpers against the stub server
 * Store. Each test first builds a logged-in owner with logIn. The router and services read the
 * session and owner that logIn leaves in UsersManager, so it must run before they are used. The
 * router, taken from the config in AppContextHolder, opens screens one call at a time; go runs
 * such a call and returns whatever activity ends up on top. The services and the push receiver
 * turn server letters and push payloads into notifications, and payments run against an order
 * added to the Store.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.MainApplication;
import com.app.main.manager.UsersManager;
import com.app.main.manager.WebLoveShow;
import com.app.model.AppContextHolder;
import com.app.model.form.LikeForm;
import com.igexin.sdk.PushConsts;
import com.lanbetia.main.MainFrame;
import com.lanbetia.model.ModeUser;
import com.lanbetia.tab2.search.UserDetails;
import com.lanbetia.tab3.messages.MessagesUser;
import com.lanbetia.user.login.UserLogin;
import com.norravio.main.R;
import com.norravio.main.activity.MyConcernedActivity;
import com.norravio.main.app.AppConstants;
import com.norravio.main.app.AppRouter;
import com.norravio.main.app.MAMsgReceiver;
import com.norravio.main.app.MAPushService;
import com.norravio.main.app.MAService;
import com.norravio.main.app.SplashActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.server.Store;

/** The other version's application, router, services, receivers and payments in the running app. */
public class OtherVersionFrameworkTest extends AppTestBase {

	/**
	 * The second argument to createUser is the age, as SharedLayerTest reads back 30 for
	 * createUser(1, 30).
	 */
	private Store.User logIn() throws Exception {
		Store.User u = store().createUser(1, 30);
		u.profile.put("nickname", "小林");
		ModeUser me = new ModeUser();
		me.setUid(String.valueOf(u.uid));
		me.setPassword(u.password);
		// The sid comes from the Store's newSession, so later requests carry a session the server
		// accepts.
		me.setSid(store().newSession(u));
		MainApplication.getInstance().createUserLogin(me);
		// Clearing the owner before fetching makes the until below wait for this fetch, not for an
		// owner left over from earlier.
		UsersManager.getInstance().setUserOwner(null);
		UsersManager.getInstance().getUserData(null);
		until(() -> UsersManager.getInstance().getUserOwner() != null);
		return u;
	}

	private AppRouter router() {
		return (AppRouter) AppContextHolder.get().getAppConfig().router;
	}

	/**
	 * run(1) lets the started activity come up before current() is read; without it the previous
	 * screen would be returned.
	 */
	private Activity go(Runnable to) throws Exception {
		to.run();
		run(1);
		return current();
	}

	/** The application builds the config, hands it to the holder and starts both services. */
	@Test
	public void theRunningAppHoldsTheConfig() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MainApplication);
		AppContextHolder holder = AppContextHolder.get();
		assertEquals(AppConstants.encodedSetting, holder.getAppConfig().encodedSetting);
		assertEquals(SplashActivity.class, holder.getAppConfig().launcherClass);
		assertTrue(holder.getAppConfig().router instanceof AppRouter);
		// Started services are dequeued in start order, so MAService must come out before
		// MAPushService.
		assertEquals(MAService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(MAPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Each routed screen opens; logout returns to login and ends the session. */
	@Test
	public void theRouterOpensItsScreens() throws Exception {
		Store.User me = logIn();
		// Following 2003 gives the concerned list checked later exactly one row.
		store().follow(me.uid, 2003);
		open(MainFrame.class);
		// Tab indices are zero-based: toThirdTab selects 2 and toFourthTab selects 3.
		assertEquals(2, ((TabActivity) go(() -> router().toThirdTab())).getTabHost().getCurrentTab());
		assertEquals(3, ((TabActivity) go(() -> router().toFourthTab())).getTabHost().getCurrentTab());
		AppRouter r = router();
		// Paired by index with screens below. toBindPhone and toRebindPhone both land on
		// UserCenterUpdateMobileAuth.
		Runnable[] to = { r::toUserPhoto, r::toUploadAvatar, r::toUserInfo, r::toChangeNickname, r::toMonologue,
				r::toCondition, r::toCheckId, r::toLookedMe, r::toBindPhone, r::toRebindPhone, r::toSetting, r::toCredit,
				r::toConcerned, r::toGreetMessage, r::toMain };
		String[] screens = { "UserCenterPhotos", "UpdateAvatar", "UserCenterUpdateNew", "UpdateNickName",
				"UserCenterUpdateMonologue2", "UserCenterRequirement", "UserCenterUpdateIdCardAuth", "UserCenterVisit",
				"UserCenterUpdateMobileAuth", "UserCenterUpdateMobileAuth", "UserCenterSetting", "UserCenterSettingCredit",
				"MessagecConcernedActivity", "MessagesNewGreet", "MainFrame" };
		// Each call is checked by the simple class name of the top activity, so the two arrays
		// must stay the same length and order.
		for (int i = 0; i < to.length; i++)
			assertEquals(screens[i], go(to[i]).getClass().getSimpleName());
		assertEquals(0, ((TabActivity) go(r::toFirstTab)).getTabHost().getCurrentTab());
		assertEquals(1, ((TabActivity) go(r::toSecondTab)).getTabHost().getCurrentTab());
		LikeForm form = new LikeForm();
		form.setUid("2001");
		Activity details = go(() -> router().toDetails(form));
		assertEquals(UserDetails.class, details.getClass());
		assertEquals("2001", details.getIntent().getStringExtra("uid"));
		Activity chat = go(() -> router().toChat(form));
		assertEquals(MessagesUser.class, chat.getClass());
		assertFalse(chat.isFinishing());
		assertEquals(WebLoveShow.class, go(() -> router().toWeb("/m/love_stories")).getClass());
		Activity mine = go(() -> router().toMyConcerned());
		// The list fills asynchronously. Its single row must be the user 2003 followed above, so
		// its text starts with that nickname.
		until(() -> ((android.widget.ListView) host.find("list_my_concerned")).getCount() == 1);
		assertTrue(((android.widget.ListView) host.find("list_my_concerned")).getAdapter().getItem(0).toString()
				.startsWith(store().user(2003).nickname()));
		assertEquals(MyConcernedActivity.class, mine.getClass());
		assertEquals(SplashActivity.class, go(() -> router().toYfSplash()).getClass());
		// logout finishes screens opened earlier, which is why the concerned screen is finishing
		// afterwards, and it sets the status to loginout.
		Activity login = go(() -> router().logout());
		assertEquals(UserLogin.class, login.getClass());
		assertTrue(mine.isFinishing());
		assertEquals(MainApplication.LoginStatus.loginout, MainApplication.getInstance().getLoginStatus());
	}

	/** The message service hands a new letter, the push receiver a pushed greeting, to MAMessage's notices. */
	@Test
	public void newMessagesBecomeNotices() throws Exception {
		Store.User me = logIn();
		store().message(store().user(2002), me, "你好", false);
		Context app = RuntimeEnvironment.getApplication();
		// Starting MAService makes it pick up the unread letter from 2002 and post exactly one
		// notification, whose intent opens MessagesUser for that uid.
		app.startService(new Intent(app, MAService.class));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> shadowOf(nm).getAllNotifications().size() == 1);
		assertOpens(shadowOf(nm).getAllNotifications().get(0), MessagesUser.class, "2002");

		Bundle push = new Bundle();
		// The bundle mimics a push delivery: the command action plus a UTF-8 JSON payload whose
		// uid and desc become the notice's target and text.
		push.putInt(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA);
		push.putByteArray("payload", "{\"type\":3,\"uid\":\"2004\",\"desc\":\"打了个招呼\"}".getBytes("UTF-8"));
		app.sendBroadcast(new Intent(app, MAMsgReceiver.class).putExtras(push));
		until(() -> shadowOf(nm).getAllNotifications().size() == 2);
		// The two notices are told apart by their text rather than by position in the list.
		for (Notification n : shadowOf(nm).getAllNotifications())
			if ("打了个招呼".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
				assertOpens(n, UserDetails.class, "2004");
	}

	/**
	 * Reads the Intent saved inside the notice's PendingIntent and checks both its target class
	 * and its uid extra.
	 */
	private void assertOpens(Notification n, Class<?> screen, String uid) {
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(screen.getName(), open.getComponent().getClassName());
		assertEquals(uid, open.getStringExtra("uid"));
	}

	/** WeChat, carrier and Alipay payments fetch the order from the server and end unpaid. */
	@Test
	public void paymentsEndUnpaid() throws Exception {
		Store.User me = logIn();
		Map<String, String> params = new HashMap<>();
		params.put("uid", String.valueOf(me.uid));
		params.put("product_id", "1");
		// The Store creates the order and returns its id, which each payment call passes on to the
		// server.
		String order = store().addOrder(params).get("order_id");
		// Any open activity supplies the string resources and the window that the failure toasts
		// need.
		open(MyConcernedActivity.class);
		String wxFail = current().getString(R.string.wxpay_fail), mmFail = current().getString(R.string.mmpay_fail);
		// startPay returns true for each known channel name. The test then waits only for that
		// channel's failure toast.
		assertTrue(router().startPay("weixin", order));
		until(() -> wxFail.equals(toast()));
		assertTrue(router().startPay("mmpay", order));
		until(() -> mmFail.equals(toast()));
		assertTrue(router().startPay("alipay_sdk", order));
		until(() -> toast().contains("未完成"));
		// An unknown order id makes the Alipay path show the server's error text, while WeChat
		// shows its usual failure toast.
		router().startPay("alipay_sdk", "O999999");
		until(() -> "订单不存在".equals(toast()));
		router().startPay("weixin", "O999999");
		until(() -> wxFail.equals(toast()));
		// No payment completes, so every stored order stays unpaid and the user never becomes VIP.
		for (Map<String, String> o : store().orders())
			assertEquals("unpaid", o.get("status"));
		assertFalse(store().user(me.uid).vip);
	}
}
