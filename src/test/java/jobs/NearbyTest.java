/*
 * Robolectric tests for tab 4 against the stub server `Store`: the radar of nearby users, the
 * shake match and the filtered nearby search. Logging in goes through the real login screen, so
 * the phone's position set on the shadow `LocationManager` reaches the server. An accelerometer is
 * added before each test so `host.shake()` can reach the shake screens. Tests wait with `until`
 * for avatars, popups, toasts or greetings in the store. `withBrokenServer` makes one path answer
 * with a page instead of data, to check that the screens recover.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanbetia.main.MainFrame;
import com.lanbetia.tab2.search.UserDetails;
import com.lanbetia.tab4.nearby.NearbySearch;
import com.lanbetia.tab4.nearby.ShakeActivity;
import com.lanbetia.user.login.UserLogin;
import com.norravio.main.R;

import host.AppHost;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.server.Store;

/** Tab 4: the radar of nearby users, the shake match, the filter search. */
public class NearbyTest extends AppTestBase {

	@Before
	public void phone() {
		// Runs before every test so shake gestures have a sensor to come from.
		AppHost.addAccelerometer();
	}

	/** Logs in on the login screen (which reports the phone's position) and shows home tab n. */
	private Activity home(Store.User u, int tab) throws Exception {
		// Logs in through the login screen rather than a saved login, so the position report that
		// screen makes is sent to the server.
		open(UserLogin.class);
		type("edittext_username", u.login_name);
		type("edittext_password", u.password);
		tap("userlogin_button_login");
		until(() -> current() instanceof MainFrame);
		((TabActivity) current()).getTabHost().setCurrentTab(tab);
		run(1);
		return ((TabActivity) current()).getCurrentActivity();
	}

	private String text(String id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	private boolean shown(String id) {
		return host.find(id).isShown();
	}

	/** The first avatar the radar shows, or null. */
	private View avatar() {
		// Checks the radar's ten avatar slots, 1 through 10, in order and returns the first one
		// that is shown.
		for (int i = 1; i <= 10; i++)
			if (shown("nearby_imageview" + i))
				return host.find("nearby_imageview" + i);
		return null;
	}

	@Test
	public void radarShowsNearbyUsersByThePhonesPositionDetailPassGreetShake() throws Exception {
		Store.User me = store().createUser(1, 30);
		Store.User near = store().createUser(0, 26);
		// The other user sits 0.01 degrees of latitude south of the phone. That is about 1.1 km,
		// the distance the detail panel must show.
		near.lat = 22.54;
		near.lng = 114.06;
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.55);
		here.setLongitude(114.06);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		home(me, 3);
		// The login stored the phone's latitude, 22.55, for the owner.
		assertEquals(22.55, store().user(me.uid).lat, 1e-6);
		until(() -> avatar() != null);
		avatar().performClick();
		run(1);
		assertTrue(shown("nearby_linearlayout_userdetail"));
		assertEquals("26 岁", text("nearby_user_textView_age"));
		assertEquals("1.1km", text("nearby_user_textView_distance"));
		// Pass hides the detail panel and shows the radar again. Greet sends a greeting marked
		// with the nearby source.
		tap("nearby_user_imageview_pass");
		assertTrue(!shown("nearby_linearlayout_userdetail") && shown("nearby_relativelayout_radar"));
		until(() -> avatar() != null);
		avatar().performClick();
		run(1);
		tap("nearby_user_imageview_ring");
		until(() -> store().greetings().stream().anyMatch(m -> m.from == me.uid && "nearby".equals(m.src)));
		until(() -> avatar() != null);
		View placed = avatar();
		// After 0.6 seconds the avatar placed before the shake is no longer shown, and the radar
		// then fills again.
		host.shake();// the radar slides out and its avatars go back to the pool
		run(0.6);
		assertTrue(!placed.isShown());
		until(() -> avatar() != null);
	}

	@Test
	public void shakeFindsWhoShookAtTheSameTimeOrSaysNoOne() throws Exception {
		for (Store.User u : store().users())
			u.lastShake = 0;// no one has shaken yet: an earlier test's shakes are forgotten
		Store.User me = store().createUser(1, 30);
		Store.User her = store().createUser(0, 25);
		her.profile.put("nickname", "小满");
		home(me, 0);
		tap("top_linear");
		until(() -> current() instanceof ShakeActivity);
		host.shake();
		// With no other shake recorded, the first shake ends in the no-one-found toast.
		until(() -> toast() != null && toast().startsWith("抱歉，暂时没有找到"));
		// Records a shake for her, so the owner's next shake matches her and shows a popup with
		// her nickname.
		store().shake(her);
		host.shake();
		until(() -> popup() != null && popup().isShowing());
		View pop = popup().getContentView();
		assertEquals("小满", ((TextView) pop.findViewById(R.id.shake_tv_username)).getText().toString());
		// Tapping the popup opens her detail panel, age 25, from which greet sends a nearby
		// greeting to her.
		pop.performClick();
		run(1);
		assertTrue(shown("nearby_linearlayout_userdetail"));
		assertEquals("25 岁", text("nearby_user_textView_age"));
		tap("nearby_user_imageview_ring");
		until(() -> store().greetings().stream().anyMatch(m -> m.from == me.uid && m.to == her.uid && "nearby".equals(m.src)));
	}

	@Test
	public void aBrokenShakeReplySaysNoOneAndBackStopsTheMatch() throws Exception {
		Store.User her = store().createUser(0, 25);
		Store.User me = store().createUser(1, 30);
		home(me, 0);
		tap("top_linear");
		until(() -> current() instanceof ShakeActivity);
		// While `/m` answers with a page, the shake must still end in the no-one-found toast
		// instead of failing.
		withBrokenServer("/m", () -> {// the reply is a page, not the match
			host.shake();
			until(() -> toast() != null && toast().startsWith("抱歉，暂时没有找到"));
		});
		store().shake(her);
		host.shake();
		Activity shake = current();
		// Back right after shaking, before the match is asked for. No popup may appear in the next
		// six seconds.
		shake.onBackPressed();// before the match is asked for
		run(6);
		assertTrue(!ReflectionHelpers.<PopupWindow>getField(shake, "poWindow").isShowing());
		tap("top_linear");
		Activity again = current();
		store().shake(her);
		host.shake();
		// Lets the begin call answer, so the store holds the owner's shake time.
		run(1);// the begin call answered
		long begun = me.lastShake;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));// the match is asked for
		// Back after the match request has gone out but before its reply. The store then records a
		// later shake time for the owner, and no popup is shown.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, null);// back before its reply
		run(3);
		assertTrue(me.lastShake > begun);
		assertTrue(!ReflectionHelpers.<PopupWindow>getField(again, "poWindow").isShowing());
	}

	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void searchPagesByThirtyFiltersAnewGreetsAndOpensDetails() throws Exception {
		Store.User me = store().createUser(1, 30);
		// Thirty-five users aged 40 fill the first pages. Two users aged 60 and 61 are the only
		// ones the age filter below keeps.
		for (int i = 0; i < 35; i++)
			store().createUser(0, 40);
		Store.User old1 = store().createUser(0, 60), old2 = store().createUser(0, 61);
		home(me, 0);
		open(NearbySearch.class);
		PullToRefreshListView ptr = (PullToRefreshListView) host.find("pull_refresh_list");
		ListView list = ptr.getRefreshableView();
		BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first reply brings 30 users, but only 20 are shown at first.
		until(() -> adapter.getCount() == 20);// 20 of the first 30 shown
		// The listener field is declared on `PullToRefreshAdapterViewBase`, so it is read through
		// that class with access opened.
		Field f = PullToRefreshAdapterViewBase.class.getDeclaredField("mOnLastItemVisibleListener");
		f.setAccessible(true);
		OnLastItemVisibleListener end = (OnLastItemVisibleListener) f.get(ptr);
		// Reaching the end first shows the 10 users already held, making 30. Reaching it again
		// asks for page 2.
		end.onLastItemVisible();
		until(() -> adapter.getCount() == 30);// the other 10
		end.onLastItemVisible();
		until(() -> adapter.getCount() > 30);// page 2
		((Spinner) host.find("search_spinner_item2")).setSelection(6);// 56-65岁
		until(() -> adapter.getCount() == 2);
		run(1);
		View row = null;
		// Takes the first laid-out row that has a call button. Its greeting must reach one of the
		// two oldest users, and its touch frame must open `UserDetails`.
		for (int i = 0; i < list.getChildCount() && row == null; i++)
			if (list.getChildAt(i).findViewById(R.id.search_button_call) != null)
				row = list.getChildAt(i);
		row.findViewById(R.id.search_button_call).performClick();
		until(() -> store().greetings().stream().anyMatch(m -> m.from == me.uid && (m.to == old1.uid || m.to == old2.uid) && "nearby".equals(m.src)));
		row.findViewById(R.id.framelayout_touch).performClick();
		until(() -> current() instanceof UserDetails);
	}

	@Test
	public void searchAfterABrokenReplyAsksForTheFirstPageAgain() throws Exception {
		home(store().createUser(1, 30), 0);
		// Opens the search while `/m` answers with a page, so the first list request fails.
		withBrokenServer("/m", () -> open(NearbySearch.class));// the reply is a page, not the list
		PullToRefreshListView ptr = (PullToRefreshListView) host.find("pull_refresh_list");
		ListView list = ptr.getRefreshableView();
		BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Reaching the end after that failure must ask for the first page again and fill the list.
		ReflectionHelpers.<OnLastItemVisibleListener>getField(ptr, "mOnLastItemVisibleListener").onLastItemVisible();
		until(() -> adapter.getCount() > 0);
		ReflectionHelpers.<OnRefreshListener2<ListView>>getField(ptr, "mOnRefreshListener2").onPullDownToRefresh(ptr);
		// Lays out the rows while a pull-down reload is pending. The list must still hold rows
		// once the reply comes.
		ReflectionHelpers.callInstanceMethod(list, "layoutChildren");// the rows drawn, before the reply
		until(() -> adapter.getCount() > 0);
	}
}
