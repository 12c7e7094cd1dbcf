/*
 * Robolectric tests that run the home screen, the fate grid, the recommend card pager, search,
 * user details and report against the stub server `Store`. Each test seeds users, greetings,
 * visits or follows in the store and logs an owner in. It then opens `MainFrame` on a tab and
 * reaches into views, adapters and listeners by reflection. Finally it waits with `until` for the
 * store or the views to show the outcome. The private helpers share the base class's host, store
 * and message loop. The `@After` hook clears what outlives a test: the notification poll, the
 * store's version code and the data manager.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.camera.CropActivity;
import com.app.main.manager.UsersManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanbetia.main.MainFrame;
import com.lanbetia.main.VipActivity;
import com.lanbetia.model.ModeSearchItem;
import com.norravio.main.R;
import com.lanbetia.tab1.fate.Fate;
import com.lanbetia.tab1.recommend.Recommand_PagerAvtivity;
import com.lanbetia.tab2.search.Report;
import com.lanbetia.tab2.search.Search;
import com.lanbetia.tab2.search.UserDetails;
import com.lanbetia.tab3.messages.MessagesUser;
import com.lanbetia.tab4.nearby.ShakeActivity;
import com.lanbetia.tab5.user.UserCenterPhotosPager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.server.Store;

/** The home screen, tab 1 (fate grid, card pager) and tab 2 (search, user details, report). */
public class HomeFateSearchTest extends AppTestBase {

	/**
	 * Runs after every test, whatever the test opened, so the next test starts without a running
	 * poll or a pending update offer.
	 */
	@After
	public void stopHome() {
		// The guard matters because a test may never have opened the home screen, and then there
		// is no instance to call into.
		if (MainFrame.getInstance() != null)
			ReflectionHelpers.callInstanceMethod(MainFrame.class, MainFrame.getInstance(), "cancleAllNotify");
		// Resets the version code so the 99 set by the update test does not make every later home
		// screen offer an installer.
		store().softVersionCode = 0;
		MainApplication.getInstance().getDataMagager().onDestroy();
	}

	/** A user of the store logged in as the app keeps it, the owner read from the server. */
	private Store.User logIn(int uid) throws Exception {
		// Uses the base class's stored login. The province is cleared and the owner's data is
		// requested afterwards, so screens opened next see a loaded owner rather than racing the
		// reply.
		Store.User u = savedLogin(uid);
		UsersManager.getInstance().setProvince(null);
		UsersManager.getInstance().getUserData(null);
		// Blocks until the server's answer has been applied; without it `getUserOwner()` can still
		// be null when a tab asks for it.
		until(() -> UsersManager.getInstance().getUserOwner() != null);
		return u;
	}

	/** The home screen on tab n; returns that tab's screen. */
	private Activity home(int tab) throws Exception {
		// The tab is switched only after `MainFrame` is open, and `run(1)` gives the tab's
		// embedded activity time to start before it is returned.
		open(MainFrame.class);
		((TabActivity) current()).getTabHost().setCurrentTab(tab);
		run(1);
		return ((TabActivity) current()).getCurrentActivity();
	}

	/**
	 * Measures and lays out the whole window at 480×1600 before returning the list. Without a
	 * layout pass the `ListView` has no children, and `row` would always find nothing.
	 */
	private ViewGroup list(Activity screen) {
		View root = screen.getWindow().getDecorView().getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
		return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/**
	 * Calls the pull-to-refresh listener straight from its private field instead of simulating a
	 * drag. With `up` true it asks for the next page; with false it reloads the first page.
	 * `run(2)` then lets the request and its reply go through.
	 */
	private void pull(Activity screen, boolean up) throws Exception {
		PullToRefreshListView p = screen.findViewById(R.id.pull_refresh_list);
		PullToRefreshBase.OnRefreshListener2<ListView> l = ReflectionHelpers.getField(p, "mOnRefreshListener2");
		if (up) l.onPullUpToRefresh(p); else l.onPullDownToRefresh(p);
		run(2);
	}

	/** The text of the latest toast (the app's toasts are custom views). */
	private String shown() {
		// Toasts with a custom view are read from their view. A toast without one falls back to
		// the base class's plain `toast()` text. In a custom view the failure message view wins
		// over the normal one.
		View v = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
		if (v == null) return toast();
		TextView t = v.findViewById(R.id.toast_fail_message);
		return (t != null ? t : (TextView) v.findViewById(R.id.toast_message)).getText().toString();
	}

	/** The first row of the list that has that view. */
	private View row(Activity screen, int id) {
		// Only rows that the 1600-pixel layout actually created are searched, so a view further
		// down the list yields null.
		ViewGroup l = list(screen);
		for (int i = 0; i < l.getChildCount(); i++)
			if (l.getChildAt(i).findViewById(id) != null) return l.getChildAt(i);
		return null;
	}

	private void click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		run(2);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Counts users of sex 1 in the store. Tests with an owner of sex 0 expect this as the full
	 * size of the search and recommend results.
	 */
	private int men() {
		return (int) store().users().stream().filter(u -> u.sex == 1).count();
	}

	@Test
	public void homeTabsBadgeBannerAndPopUpAnswers() throws Exception {
		Store.User me = logIn(store().createUser(0, 30).uid);
		store().ring(store().user(2001), me, "home");
		store().visit(2002, me.uid);
		Activity fate = home(0);
		assertTrue(fate instanceof Fate);
		MainFrame main = (MainFrame) current();
		android.app.Instrumentation in = ReflectionHelpers.getField(main, "mInstrumentation");
		// A pause followed by a resume must leave the notification timer in place, so the poll
		// keeps running after a dialog-style screen comes and goes.
		in.callActivityOnPause(main);// a dialog-style screen on top, then gone: the poll goes on
		in.callActivityOnResume(main);
		assertNotNull(MainFrame.timer_notifies);
		main.getTabHost().setCurrentTab(1);
		assertTrue(main.getCurrentActivity() instanceof Search);
		// Going to tab 1 and back to tab 0 must not stop the poll either. The badge below is still
		// expected to update.
		main.getTabHost().setCurrentTab(0);
		// the poll: badge on tab 3 with the unread count
		TextView badge = ReflectionHelpers.getField(com.app.constants.Constants.badgeMail, "badge");
		// The badge shows "1", the count for the single unread greeting.
		until(() -> badge.isShown() && "1".equals(badge.getText().toString()));
		// a banner of a greeting or visit; tapped, the details of that user
		until(() -> main.findViewById(R.id.framelayouttopad).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.framelayouttopad).performClick();
		Intent details = nextStarted();
		assertEquals(UserDetails.class.getName(), details.getComponent().getClassName());
		// The banner may be about either event, so the uid is only checked against 2001 or 2002.
		assertTrue(details.getStringExtra("uid").matches("200[12]"));
		// the bottom pop-up about the visitor: the answers greet and follow
		com.lanbetia.main.BottomViewHolder holder = ReflectionHelpers.getField(main, "popBottomViewHolder");
		// The pop-up holder's interval is set to 19 before waiting for `isShow`.
		holder.setInterval(19);
		until(holder::isShow);
		// The follow answer is looked up before the greet answer is tapped, so it can still be
		// clicked afterwards. Greet must reach 2002, the visitor, and follow must then record 2002
		// as followed.
		View follow = host.find("messages_pop_button3_answer");
		tap("messages_pop_button2_answer");
		until(() -> store().hasRung(me.uid, 2002));
		follow.performClick();
		until(() -> store().follows(me.uid, 2002));
	}

	@Test
	public void newVersionIsDownloadedAndOffersTheInstaller() throws Exception {
		// A version code of 99 with `softUpdateDirectly` set makes the server offer a direct
		// update, so a dialog appears once home is open.
		store().softVersionCode = 99;
		store().softUpdateDirectly = true;
		logIn(1001);
		home(0);
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.update).performClick();
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// Tapping update must end in a view intent for the package-archive MIME type, which hands
		// the file to the system installer.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void vipAvatarIsCroppedUploadedAndGoesHome() throws Exception {
		// The owner is of sex 1 with age 50. The test picks a 300×200 picture on the VIP screen,
		// passes through `CropActivity`, and expects to land back on `MainFrame`.
		Store.User me = logIn(store().createUser(1, 50).uid);
		Activity vip = open(VipActivity.class);
		host.find("linear_select_photo").performClick();
		run(1);
		pickPicture(300, 200);
		assertTrue(current() instanceof CropActivity);
		tap("linear_crop");// the host hands the crop back to the screen
		until(() -> current() instanceof MainFrame);
		// The upload must have reached the store with `avatar_auth` still 0, and the final toast
		// must mention VIP.
		assertNotNull(me.avatar);
		assertEquals(0, me.avatar_auth);
		assertTrue(shown().contains("VIP"));
	}

	@SuppressWarnings("unchecked")
	private static java.util.List<String> uids(Object adapter, String field) {
		java.util.List<String> l = new java.util.ArrayList<>();
		for (ModeSearchItem i : (java.util.List<ModeSearchItem>) ReflectionHelpers.getField(adapter, field))
			l.add(i.getUid());
		return l;
	}

	@Test
	public void fateGridGreetsOncePerDayOpensDetailsAndShake() throws Exception {
		Store.User me = logIn(store().createUser(0, 30).uid);
		Activity fate = home(0);
		View row = row(fate, R.id.fade_textview1);
		assertTrue(text(row, R.id.fade_textview1).endsWith("岁"));
		row.findViewById(R.id.fade_imageview1_x).performClick();
		until(() -> store().hasRung(me.uid, 2001));
		row.findViewById(R.id.fade_imageview1_x).performClick();
		assertEquals("已打过招呼！", shown());
		run(1);
		assertEquals(1, store().greetings().stream().filter(m -> m.from == me.uid && m.to == 2001).count());
		// The row's picture opens `UserDetails` for 2001, whose nickname field must load. After
		// finishing it, `top_linear` on the fate screen opens `ShakeActivity`.
		row.findViewById(R.id.fade_imageview2).performClick();
		run(2);
		assertTrue(current() instanceof UserDetails);
		until(() -> text(current().getWindow().getDecorView(), R.id.usercenter_textview_nickname).equals("昵称：大海"));
		current().finish();
		run(1);
		click(fate, R.id.top_linear);
		assertTrue(current() instanceof ShakeActivity);
	}

	@Test
	public void fatePagesFromTheFirstPageOnPullDownAndProvince() throws Exception {
		Store.User last = null;
		for (int i = 0; i < 60; i++)
			(last = store().createUser(0, 30)).profile.put("province", "上海");
		logIn(2001);
		Activity fate = home(0);
		Object adapter = ReflectionHelpers.getField(fate, "adapter");
		// The adapter counts rows rather than users. Here the first load gives 10 rows, while the
		// province pick below yields a list of 30 items.
		until(() -> ((android.widget.BaseAdapter) adapter).getCount() == 10);
		click(fate, R.id.top_left);
		// Item 1 of the province dialog must bring 30 users, and every one of them must come from
		// that province.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		until(() -> uids(adapter, "_itemsList").size() == 30);
		for (String uid : uids(adapter, "_itemsList"))
			assertEquals("上海", store().user(Integer.parseInt(uid)).get("province"));
		// Pulling down reloads the first page, so the list is again 30 long and starts with 1003.
		pull(fate, false);
		until(() -> uids(adapter, "_itemsList").size() == 30);
		assertEquals("1003", uids(adapter, "_itemsList").get(0));
		// The first pull up appends the next page, which must contain the newest user. The second
		// finds nothing more and shows the end-of-data toast.
		pull(fate, true);
		String lastUid = String.valueOf(last.uid);
		until(() -> ((android.widget.BaseAdapter) adapter).getCount() > 10 && uids(adapter, "_itemListAll").contains(lastUid));
		pull(fate, true);
		assertEquals("没有数据了!", shown());
	}

	@Test
	public void fateRowsKeepAnUnfinishedRowAndTheGridScrollsWhileAPullDownLoads() throws Exception {
		// Sixteen users of the province chosen by item 3 load as 15 shown items plus 1 kept aside
		// in `_itemListAll`, so the adapter counts 5 rows. The leftover user waits for later data
		// to finish its row.
		for (int i = 0; i < 16; i++)
			store().createUser(0, 30).profile.put("province", "重庆");
		logIn(2001);
		Activity fate = home(0);
		Object adapter = ReflectionHelpers.getField(fate, "adapter");
		click(fate, R.id.top_left);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		until(() -> uids(adapter, "_itemsList").size() == 15 && uids(adapter, "_itemListAll").size() == 1);
		PullToRefreshListView p = fate.findViewById(R.id.pull_refresh_list);
		// Starts a pull down, then scrolls the list by 600 pixels before the reply arrives. After
		// the reply the grid must settle again at 5 rows.
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>>getField(p, "mOnRefreshListener2").onPullDownToRefresh(p);
		p.getRefreshableView().scrollListBy(600);// scrolled before the reply comes
		until(() -> ((android.widget.BaseAdapter) adapter).getCount() == 5);
	}

	@Test
	public void recommendCardsLikeGreetsDislikeMovesOnProvinceAndGuide() throws Exception {
		Store.User me = logIn(store().createUser(0, 30).uid);
		Activity rec = open(Recommand_PagerAvtivity.class);
		// Opening the pager must set `isfirst` in the `login_state` preferences.
		assertTrue(rec.getSharedPreferences("login_state", 0).getBoolean("isfirst", false));
		ViewPager pager = rec.findViewById(R.id.recommend_pager);
		// The card pager holds one card per man in the store, the same total that `men()` counts.
		until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == men());
		// Like greets 2001 and moves to card 1. Dislike moves on to card 2 without greeting.
		tap("_like_");
		until(() -> store().hasRung(me.uid, 2001));
		run(1);
		assertEquals(1, pager.getCurrentItem());
		tap("_user_dislike_");
		assertEquals(2, pager.getCurrentItem());
		tap("top_left");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Province item 0 must leave only 2001 and 2003. A `TreeSet` sorts the uids, so their
		// order in the adapter does not matter.
		until(() -> new java.util.TreeSet<>(uids(pager.getAdapter(), "_itemListAll")).toString().equals("[2001, 2003]"));
		// a gallery answering without a Uri: the stored picture is uploaded
		com.app.camera.CameraManager camera = ReflectionHelpers.getField(rec, "cameraManager");
		// The camera manager already holds a file Uri. The result 999 with an empty intent, which
		// carries no data Uri, must make the screen upload that stored picture.
		camera.setPictureUri(android.net.Uri.fromFile(new java.io.File("src/main/res/drawable/search_fade_item_img.png")));
		shadowOf(rec).callOnActivityResult(999, Activity.RESULT_OK, new Intent());
		until(() -> me.avatar != null);
	}

	@Test
	public void searchSpinnersFilterOnTheServerPagesAndGreets() throws Exception {
		// Twenty-five more men aged 50 raise the result total. The first page still holds exactly
		// 20, and one more `run(1)` must not grow it.
		for (int i = 0; i < 25; i++)
			store().createUser(1, 50);
		Store.User me = logIn(store().createUser(0, 30).uid);
		Activity search = home(1);
		Object adapter = ReflectionHelpers.getField(search, "adapter");
		until(() -> uids(adapter, "_itemList").size() == 20);
		run(1);
		assertEquals(20, uids(adapter, "_itemList").size());
		// The info line is built from profile fields; no field may show up as the literal text
		// "null".
		assertFalse(text(row(search, R.id.search_textview_info), R.id.search_textview_info).contains("null"));
		// One pull up brings every man the store holds. A second pull up finds nothing more and
		// shows the end-of-data toast.
		pull(search, true);
		assertEquals(men(), uids(adapter, "_itemList").size());
		pull(search, true);
		assertEquals("没有数据了!", shown());
		// Each step gives a spinner number, the position to select and the expected uids in order.
		// For example, spinner 3 at position 6 must leave only 2001. Every selection filters on
		// the server and replaces the whole list.
		String[][] steps = { { "2", "2", "2001,2002,2003" }, { "3", "6", "2001" }, { "3", "1", "2001,2002,2003" },
				{ "4", "5", "2001,2002" }, { "1", "3", "2002" } };
		for (String[] s : steps) {
			((Spinner) search.findViewById(search.getResources().getIdentifier("search_spinner_item" + s[0], "id", search.getPackageName()))).setSelection(Integer.parseInt(s[1]));
			until(() -> String.join(",", uids(adapter, "_itemList")).equals(s[2]));
		}
		// After the last filter the first row is 2002, so its call button must greet 2002.
		row(search, R.id.search_button_call).findViewById(R.id.search_button_call).performClick();
		until(() -> store().hasRung(me.uid, 2002));
	}

	@Test
	public void searchRowShowsMarkupAsTextABadBodyPassesAndTheAvatarOpensDetailsThatGreetOnce() throws Exception {
		Store.User me = logIn(store().createUser(0, 30).uid);
		Activity search = home(1);
		until(() -> row(search, R.id.image) != null);
		Object adapter = ReflectionHelpers.getField(search, "adapter");
		// Sets the first item's nickname to markup. Its row must show that markup as literal text
		// at the start of the info line, not render it.
		ReflectionHelpers.setField(((java.util.List<?>) ReflectionHelpers.getField(adapter, "_itemList")).get(0), "nickname", "<img src='x'/>");
		assertTrue(text(((BaseAdapter) adapter).getView(0, null, list(search)), R.id.search_textview_info).startsWith("<img src='x'/>"));
		// Feeds the adapter's success callback a body that is not the expected data. The screen
		// must go on working, and the avatar tap below must still open details.
		ReflectionHelpers.callInstanceMethod(adapter, "onGetDataSuccess", ReflectionHelpers.ClassParameter.from(String.class, "<html>"));
		row(search, R.id.image).findViewById(R.id.image).performClick();
		run(2);
		Activity d = current();
		assertTrue(d instanceof UserDetails);
		until(() -> text(d.getWindow().getDecorView(), R.id.usercenter_textview_nickname).equals("昵称：阿杰"));
		click(d, R.id.search_userdetail_button_ring);
		until(() -> store().hasRung(me.uid, 2001));
		// After the greeting reaches the store, the ring button must stop being clickable, so the
		// owner greets only once.
		assertFalse(d.findViewById(R.id.search_userdetail_button_ring).isClickable());
	}

	/** Details of the first search row of a fresh owner of that sex. */
	private Activity details(Store.User me) throws Exception {
		// The `me` argument is not read; the row tapped is simply the first one with a touch frame
		// on tab 1.
		Activity search = home(1);
		until(() -> row(search, R.id.framelayout_touch) != null);
		row(search, R.id.framelayout_touch).findViewById(R.id.framelayout_touch).performClick();
		run(2);
		assertTrue(current() instanceof UserDetails);
		return current();
	}

	@Test
	public void userDetailsProfileWriteFollowBlackNextPhotosAndReport() throws Exception {
		Store.User me = logIn(store().createUser(0, 30).uid);
		// The owner has already greeted 2001, so the details button carries the write label and
		// opens `MessagesUser` instead of greeting again.
		store().ring(me, store().user(2001), "home");
		Activity d = details(me);
		until(() -> text(d.getWindow().getDecorView(), R.id.usercenter_textview_nickname).equals("昵称：阿杰"));
		assertEquals("写信", text(d.getWindow().getDecorView(), R.id.search_userdetail_button_ring));
		click(d, R.id.search_userdetail_button_ring);
		assertTrue(current() instanceof MessagesUser);
		current().finish();
		click(d, R.id.userdetail_button_followers);
		until(() -> store().follows(me.uid, 2001));
		click(d, R.id.userdetail_button_blacks);
		until(() -> store().blacked(me.uid, 2001));
		// The guest grid holds 3 photos. A tap on the second opens `UserCenterPhotosPager`.
		android.widget.GridView photos = d.findViewById(R.id.usercenter_gridview_guest);
		assertEquals(3, photos.getAdapter().getCount());
		photos.performItemClick(null, 1, 1);
		run(1);
		assertTrue(current() instanceof UserCenterPhotosPager);
		current().finish();
		// the report with its reasons, text and mobile
		click(d, R.id.userdetail_button_report);
		Activity report = current();
		assertTrue(report instanceof Report);
		// Sending with no reason ticked is refused with a toast, and the report screen stays open.
		click(report, R.id.report_send);
		assertEquals("请选择举报原因", shown());
		((CheckBox) report.findViewById(R.id.report_checkBox1)).setChecked(true);
		((CheckBox) report.findViewById(R.id.report_checkBox3)).setChecked(true);
		((TextView) report.findViewById(R.id.report_editText1)).setText("骗子");
		((TextView) report.findViewById(R.id.et_report_mobile)).setText("13800000000");
		click(report, R.id.report_send);
		until(report::isFinishing);
		Store.Report r = store().reports().get(store().reports().size() - 1);
		assertEquals(2001, r.to);
		// Ticking boxes 1 and 3 is sent as type "1,3,", with a comma after every number. The text
		// and the mobile number go along as their own parameters.
		assertEquals("1,3,", r.params.get("type"));
		assertEquals("骗子", r.params.get("content"));
		assertEquals("13800000000", r.params.get("mobile"));
		// next user
		click(d, R.id.search_userdetail_button_next);
		until(() -> text(d.getWindow().getDecorView(), R.id.usercenter_textview_nickname).equals("昵称：大海"));
	}

	@Test
	public void aManWhoMayNotWriteIsSentToTheVipPage() throws Exception {
		// The owner is a man who has greeted 1001 and left an unread message. When he taps write
		// on the details screen, he must land on `PaymentWeb`.
		Store.User me = logIn(store().createUser(1, 50).uid);
		store().ring(me, store().user(1001), "home");
		store().message(me, store().user(1001), "你好", false);
		Activity d = details(me);
		until(() -> "写信".equals(text(d.getWindow().getDecorView(), R.id.search_userdetail_button_ring)));
		click(d, R.id.search_userdetail_button_ring);
		assertEquals("com.lanbetia.products.PaymentWeb", current().getClass().getName());
	}
}
