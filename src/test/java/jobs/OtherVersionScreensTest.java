/*
 * Opens single screens by class against the stub server Store and checks what each one shows and
 * sends. logIn must come first wherever a screen reads the owner; it waits until the fetched
 * nickname matches, so a stale owner cannot satisfy it. The covered screens are the splash
 * permission path, the card deck with its greet, drop, reload and province filter, the score,
 * answer and question screens, the nearby rows, and the JSON post screen, including rotation
 * mid-post. cards() reads the deck size straight from the container's child count.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.controller.DataServiceProvider;
import com.app.controller.ResponseCallback;
import com.app.main.manager.UsersManager;
import com.app.model.DataCache;
import com.app.model.protocol.Yf_YuanFensP;
import com.app.model.protocol.bean.MessageUserB;
import com.app.yuanfen.CardPresenter;
import com.lanbetia.main.MainFrame;
import com.lanbetia.model.ModeUser;
import com.lanbetia.tab3.messages.MessagesUser;
import com.lanbetia.tab4.nearby.Nearby1;
import com.lanbetia.tab4.nearby.ShakeActivity;
import com.norravio.main.R;
import com.norravio.main.activity.NearbyGroupActivity;
import com.norravio.main.activity.YfAnswerActivity;
import com.norravio.main.activity.YfCheckAnswerActivity;
import com.norravio.main.activity.YfScoreActivity;
import com.norravio.main.activity.YuanFenActivity;
import com.norravio.main.app.SplashActivity;
import com.syvazo.model.CardModel;
import com.syvazo.view.CardStackAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import deprecated.yuanfen.NetworkingAndroidHttpClientJSONActivity;
import stub.server.Store;

/** The other version's screens, started by class, against the server stand-in. */
public class OtherVersionScreensTest extends AppTestBase {

	/**
	 * Waiting for the nickname set here, not just a non-null owner, proves the owner came from
	 * this session's fetch.
	 */
	private Store.User logIn(Store.User u) throws Exception {
		u.profile.put("nickname", "阿林");
		ModeUser me = new ModeUser();
		me.setUid(String.valueOf(u.uid));
		me.setPassword(u.password);
		me.setSid(store().newSession(u));
		MainApplication.getInstance().createUserLogin(me);
		UsersManager.getInstance().getUserData(null);
		until(() -> UsersManager.getInstance().getUserOwner() != null
				&& "阿林".equals(UsersManager.getInstance().getUserOwner().getNickname()));
		return u;
	}

	/**
	 * Each card in the deck is one child of layout_view, so the child count is the number of cards
	 * left.
	 */
	private int cards() {
		return ((ViewGroup) host.find("layout_view")).getChildCount();
	}

	/** After the splash the permission is asked; granted or denied, the app goes on. */
	@Test
	public void splashAsksThePermissionThenEntersTheApp() throws Exception {
		logIn(store().createUser(1, 30));
		Activity splash = open(SplashActivity.class);
		run(1);
		assertEquals(View.VISIBLE, host.find("widget_splash").getVisibility());
		// The result is delivered by hand with request code 40. Even a denial lets the splash go
		// on to MainFrame and finish itself.
		splash.onRequestPermissionsResult(40, new String[] { Manifest.permission.READ_PHONE_STATE },
				new int[] { PackageManager.PERMISSION_DENIED });
		run(1);
		assertEquals(MainFrame.class, current().getClass());
		assertTrue(splash.isFinishing());

		// With the permission already granted, the menu key finishes the splash. The screen count
		// then stays unchanged after run(3), so no delayed start fires afterwards.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		Activity another = current();
		another.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(another.isFinishing());
		int screens = host.screens.size();
		run(3);
		assertEquals(screens, host.screens.size());
		// A fresh splash, not interrupted, still reaches MainFrame.
		open(SplashActivity.class);
		run(1);
		assertEquals(MainFrame.class, current().getClass());
	}

	/** The deck greets on like, drops on dislike, reloads when empty; province, shake and ad. */
	@Test
	public void cardDeckGreetsDropsAndReloads() throws Exception {
		Store.User me = logIn(store().createUser(1, 30));
		open(YuanFenActivity.class);
		// The deck starts with 6 cards.
		until(() -> cards() == 6);
		assertEquals(View.VISIBLE, host.find("webview_linearlayout").getVisibility());
		tap("button_love");
		// Liking the top card greets 1001 on the server and toasts the greet count.
		until(() -> store().hasRung(me.uid, 1001));
		assertEquals("已向1位打招呼", toast());
		tap("button_dislike");
		// One like and one dislike take 6 cards down to 4, and disliking sends no greeting to
		// 1002.
		assertEquals(4, cards());
		assertTrue(!store().hasRung(me.uid, 1002));
		// Four more dislikes empty the deck, which triggers a reload back to 6.
		for (int i = 0; i < 4; i++)
			tap("button_dislike");
		until(() -> cards() == 6);

		tap("yf_title_left");
		// The item index is looked up in the same province array the dialog lists, so clicking it
		// picks that province. The Store then offers one card there.
		int shanghai = Arrays.asList(current().getResources().getStringArray(R.array.province)).indexOf("上海");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(shanghai);
		until(() -> cards() == 1);
		assertEquals("上海", ((TextView) host.find("yf_title_center")).getText().toString());

		tap("yf_title_right");
		assertEquals(ShakeActivity.class, current().getClass());
	}

	/** With no container a swipe does nothing; a recycled wrapper's card is replaced in place. */
	@Test
	public void swipesNeedAContainerAndARecycledCardIsReplaced() throws Exception {
		// Built with null arguments, the presenter has no container, and both swipes must return
		// without throwing.
		CardPresenter presenter = new CardPresenter(null, null);
		presenter.swipeLeft();
		presenter.swipeRight();
		// createCardView returns a bare View, so getView's result is the adapter's own wrapper
		// around it.
		CardStackAdapter adapter = new CardStackAdapter(RuntimeEnvironment.getApplication(), new LinkedList<>(Arrays.asList(new CardModel()))) {
			@Override
			protected View createCardView(int i, CardModel model, View convertView, ViewGroup parent) {
				return new View(getContext());
			}
		};
		ViewGroup wrapper = (ViewGroup) adapter.getView(0, null, null);
		// Passing the wrapper back as convertView returns the same wrapper. Its one child still
		// holds one card, so the new card replaced the old one instead of being added beside it.
		assertEquals(wrapper, adapter.getView(0, wrapper, null));
		assertEquals(1, wrapper.getChildCount());
		assertEquals(1, ((ViewGroup) wrapper.getChildAt(0)).getChildCount());
	}

	/** The score list, an answer checked, the next question answered to the server. */
	@Test
	public void scoresAnswersAndQuestions() throws Exception {
		Store.User me = logIn(store().createUser(1, 30));
		store().answer(1, me.uid, 1);
		// The score screen reads its data from DataCache under this key, so the result is fetched
		// and cached before the screen opens.
		DataServiceProvider.getDataService().getYuanfenResult("1001", null, new ResponseCallback<Yf_YuanFensP>() {
			@Override
			public void onResult(Yf_YuanFensP obj) {
				DataCache.getInstance().put("yf_yuanfens", obj);
			}
		});
		until(() -> DataCache.getInstance().get("yf_yuanfens", false) != null);
		open(YfScoreActivity.class);
		assertEquals(1, ((ListView) host.find("list_yfscore")).getCount());
		// With the stored answer matching question 1, the score reads 100%.
		assertEquals("你和她的般配度达:100%", ((TextView) host.find("tv_score_num")).getText().toString());
		host.find("btn_yf_mail").performClick();
		assertEquals(MessagesUser.class.getName(), nextStarted().getComponent().getClassName());
		// The mail button caches 1001's MessageUserB under its uid before starting MessagesUser.
		assertEquals("小雨", ((MessageUserB) DataCache.getInstance().get("1001", false)).getNickname());

		tap("tv_check_answer");
		assertEquals(YfCheckAnswerActivity.class, current().getClass());
		assertEquals("回答：出去走走", ((TextView) host.find("tv_yf_answer")).getText().toString());
		current().onBackPressed();
		run(1);

		tap("btn_yf_send_answer");
		until(() -> current() instanceof YfAnswerActivity);
		assertEquals("吵架后谁先道歉？", ((TextView) host.find("tv_yf_question")).getText().toString());
		// Submitting with no option checked only toasts and sends nothing.
		tap("btn_yf_answer_submit");
		assertEquals("请选择一个答案", toast());
		((RadioGroup) host.find("rg_yf_options")).check(1);
		tap("btn_yf_answer_submit");
		until(() -> store().answerOf(2, me.uid) != null);
		assertEquals(0, (int) store().answerOf(2, me.uid));
		until(() -> "回答成功，小雨和你的般配度50%".equals(toast()));
	}

	/** The four rows open shake, radar and the two web pages. */
	@Test
	public void nearbyGroupRowsOpenTheirScreens() throws Exception {
		logIn(store().createUser(1, 30));
		String[] rows = { "linear_shake_action", "linear_radar_action", "linear_loveshow_action", "linear_bothsex_action" };
		// Rows 0 and 1 are checked by activity class, and the two web rows by the actionid extra
		// of the opened screen.
		Object[] reached = { ShakeActivity.class, Nearby1.class, "/m/love_stories", "wap/articles" };
		for (int i = 0; i < rows.length; i++) {
			open(NearbyGroupActivity.class);
			tap(rows[i]);
			Activity a = current();
			assertEquals(reached[i], i < 2 ? a.getClass() : a.getIntent().getStringExtra("actionid"));
		}
	}

	/** The two values posted; the toast shows the server's answer. */
	@Test
	public void postsTwoValuesAndShowsTheAnswer() throws Exception {
		// The screen posts on start. The toast shows the callback prefix followed by the server's
		// JSON, which echoes param1 with its non-ASCII characters escaped.
		open(NetworkingAndroidHttpClientJSONActivity.class);
		until(() -> toast() != null);
		assertTrue(toast(), toast().startsWith("回调{\"error\":0"));
		assertTrue(toast(), toast().contains("\"param1\":\"Post\\u65b9\\u6cd5\""));
	}

	/** Rotated while posting: the old screen's dialog goes with it; the new screen posts again. */
	@Test
	public void rotatedWhilePostingClosesTheOldDialog() throws Exception {
		List<Runnable> held = new ArrayList<>();
		// Held instead of run, the AsyncTask's work is still pending while the screen is
		// recreated.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<NetworkingAndroidHttpClientJSONActivity> screen = Robolectric.buildActivity(NetworkingAndroidHttpClientJSONActivity.class).setup();
		Dialog old = ShadowDialog.getLatestDialog();
		// Recreating destroys the first screen, and its progress dialog must close with it.
		screen.recreate();
		assertTrue(!old.isShowing());
		// Restoring the default executor before running the held tasks lets any task started from
		// here on run normally. The held list includes the new screen's post, which must finish,
		// close its dialog and toast the answer.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(toast(), toast().startsWith("回调{\"error\":0"));
	}
}
