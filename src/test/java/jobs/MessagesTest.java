/*
 * Robolectric tests for tab 3 of the home screen against the stub server `Store`. They cover the
 * conversation list, the greeting list, the follow tab, the who-follows-me screen and the
 * one-to-one chat. `messagesOf` logs a user in by writing the login the app keeps and waits for
 * the owner's profile. Tests then seed messages, greetings and follows in the store. They find
 * views by their shown text with `row` and check the store after each tap. Tests that need a
 * second user call `newHost()` before logging in again, so each user's screens start fresh.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.main.manager.UsersManager;
import com.app.service.push.SPManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanbetia.main.MainFrame;
import com.lanbetia.model.ModeMessageUser;
import com.lanbetia.model.ModeMessagesUserDialogue;
import com.lanbetia.model.ModeSearchItem;
import com.lanbetia.model.ModeUser;
import com.norravio.main.R;
import com.lanbetia.products.PaymentWeb;
import com.lanbetia.tab3.messages.MessagecConcernedActivity;
import com.lanbetia.tab3.messages.MessagesNew;
import com.lanbetia.tab3.messages.MessagesNewGreet;
import com.lanbetia.tab3.messages.MessagesUser;
import com.lanbetia.tab3.messages.MessagesUserExtras;
import com.lanbetia.tab3.messages.MessagesUserManager;
import com.lanbetia.tab3.messages.MessagesUserNewItemAdapter;
import com.lanbetia.tab5.user.UpdateNickName;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.server.Store;

/** Tab 3: conversations, chat, greetings, who follows me. */
public class MessagesTest extends AppTestBase {

	/** Logs a fresh user in as the app keeps it, then opens tab 3 of the home screen. */
	private MessagesNew messagesOf(Store.User u) throws Exception {
		// Builds the saved login by hand: the uid, the password and a new server session. After
		// `createUserLogin`, the owner's data is requested.
		ModeUser me = new ModeUser();
		me.setUid(String.valueOf(u.uid));
		me.setPassword(u.password);
		me.setSid(store().newSession(u));
		MainApplication.getInstance().createUserLogin(me);
		UsersManager.getInstance().getUserData(null);
		// Waits until the owner has a positive age, a sign that the full profile reply has arrived
		// and not just the bare login.
		until(() -> UsersManager.getInstance().getUserOwner() != null && UsersManager.getInstance().getUserOwner().getAge() > 0);
		open(MainFrame.class);
		((TabActivity) current()).getTabHost().setCurrentTab(2);
		run(2);
		return (MessagesNew) ((TabActivity) current()).getCurrentActivity();
	}

	private Store.User user(int sex, String nickname) {
		// Every user made here is 28; only the sex and the nickname differ.
		Store.User u = store().createUser(sex, 28);
		u.profile.put("nickname", nickname);
		return u;
	}

	/** The row of a list (or any view below root) whose texts contain the text. */
	private View row(View root, String text) {
		// Depth-first search through the view tree. When the match sits under a `ListView`, it
		// returns that list's direct child, the whole row, so callers can reach the row's buttons.
		// Anywhere else it returns the matching `TextView` itself.
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = row(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return root instanceof ListView ? ((ViewGroup) root).getChildAt(i) : v;
			}
		return null;
	}

	private ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private View shown(Activity a, String text) {
		return row(a.getWindow().getDecorView(), text);
	}

	/** Long press, then the action sheet's confirm. */
	private void deleteRow(View row) throws Exception {
		// Climbs from the given view to the first long-clickable ancestor, because the long press
		// is handled by the row container and not by the text. Then it confirms in the latest
		// dialog's `content` view.
		View v = row;
		while (!v.isLongClickable())
			v = (View) v.getParent();
		v.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.content).performClick();
		run(2);
	}

	@Test
	public void conversationsListedOpenedDeletedAndIgnored() throws Exception {
		Store.User me = user(0, "阿兰");
		// Two unread messages and one greeting. The greeting must show as a greeter entry with
		// count (1), next to the conversations.
		store().message(store().user(2001), me, "周末有空吗", false);
		store().message(store().user(2002), me, "你好呀", false);
		store().ring(store().user(2003), me, "home");
		MessagesNew tab = messagesOf(me);
		until(() -> shown(tab, "周末有空吗") != null);
		assertTrue(shown(tab, "打招呼的人(1)") != null);
		// `top_right` marks everything read on the server, leaving no unread message for the
		// owner.
		tab.findViewById(R.id.top_right).performClick();
		run(2);
		assertEquals(0, unread(me));
		// Deleting a conversation must empty the server's dialogue with 2001 and drop its row. The
		// other conversation still opens the chat.
		deleteRow(shown(tab, "周末有空吗"));
		until(() -> store().dialogue(me.uid, 2001).isEmpty());
		assertTrue(shown(tab, "周末有空吗") == null);
		row(list(tab), "你好呀").performClick();
		run(2);
		assertTrue(current() instanceof MessagesUser);
	}

	@Test
	public void followerTabGreetsUnfollowsAndOpensWhoFollowsMe() throws Exception {
		Store.User me = user(0, "阿梅");
		// The owner follows 2003 and 2005, and only 2004 follows the owner. That is why the
		// follower entry below reads (1).
		store().follow(me.uid, 2003);
		store().follow(me.uid, 2005);
		store().follow(2004, me.uid);
		MessagesNew tab = messagesOf(me);
		tab.findViewById(R.id.rb_right).performClick();
		String nick = store().user(2003).nickname();
		until(() -> shown(tab, nick) != null);
		// The call button greets 2003. A long-press delete on the same row then unfollows 2003.
		row(list(tab), nick).findViewById(R.id.search_button_call).performClick();
		until(() -> store().hasRung(me.uid, 2003));
		deleteRow(row(list(tab), nick));
		until(() -> !store().follows(me.uid, 2003));
		row(list(tab), "关注过您的人(1)").performClick();
		run(2);
		assertTrue(current() instanceof MessagecConcernedActivity);
	}

	@Test
	public void aFollowersMarkupNicknameShowsAsText() throws Exception {
		Store.User me = user(0, "阿雪");
		// A follow whose nickname is markup must show that markup as plain text in the follow tab.
		store().follow(me.uid, user(1, "<img src='x'/>").uid);
		MessagesNew tab = messagesOf(me);
		tab.findViewById(R.id.rb_right).performClick();
		until(() -> shown(tab, "<img src='x'/>") != null);
	}

	@Test
	public void chatShowsTheDialogueAndSendsToTheOtherUsersList() throws Exception {
		Store.User me = user(0, "阿青");
		Store.User him = user(1, "阿杰");
		store().message(him, me, "在吗", false);
		MessagesNew tab = messagesOf(me);
		until(() -> shown(tab, "在吗") != null);
		row(list(tab), "在吗").performClick();
		until(() -> current() instanceof MessagesUser && shown(current(), "在吗") != null);
		tap("messages_user_send");
		// Sending an empty box opens an alert instead of sending anything.
		assertEquals("内容不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type("messages_user_edittext_messagesbox", "在的，你好");
		tap("messages_user_send");
		// The dialogue grows to 2: the received message and the reply.
		until(() -> store().dialogue(me.uid, him.uid).size() == 2 && shown(current(), "在的，你好") != null);
		// A new host with the other user logged in must see the reply in his own conversation
		// list.
		newHost();
		MessagesNew his = messagesOf(him);
		until(() -> shown(his, "在的，你好") != null);
	}

	@Test
	public void chatHelpersRowsLoadTheAvatarAndOpenThatUserAndChatPicturesLoadAside() throws Exception {
		// The activity is built but not created; the adapters only need it as a context here.
		MessagesUser chat = Robolectric.buildActivity(MessagesUser.class).get();
		ModeSearchItem item = new ModeSearchItem();
		item.setUid("2002");
		String url = System.getProperty("app.server") + "/photos/avatar/2002.png?row";
		ReflectionHelpers.setField(item, "small_avatar", url);
		// Both helper adapters get a single item whose avatar URL ends in "?row". The image
		// loader's URI for the row avatar must start with that URL, and tapping the avatar must
		// start an activity for uid 2002.
		for (BaseAdapter a : new BaseAdapter[] { new MessagesUserManager(chat).new ItemAdapter(), new MessagesUserExtras(chat).new ItemAdapter() }) {
			ReflectionHelpers.setField(a, "_searchItems", new java.util.LinkedList<>(java.util.Arrays.asList(item)));
			ImageView avatar = a.getView(0, null, new FrameLayout(chat)).findViewById(R.id.image);
			assertTrue(String.valueOf(ImageLoader.getInstance().getLoadingUriForView(avatar)).startsWith(url));
			avatar.performClick();
			assertEquals("2002", shadowOf(chat).getNextStartedActivity().getStringExtra("uid"));
		}
		Html.ImageGetter images = ReflectionHelpers.getField(new MessagesUserNewItemAdapter(chat), "imgGetter");
		String picture = System.getProperty("app.server") + "/photos/avatar/2003.png?chat";
		// The first call returns null because the picture is fetched in the background. A later
		// call returns the loaded drawable.
		assertNull(images.getDrawable(picture));// a system message's picture is not fetched on the UI thread
		until(() -> images.getDrawable(picture) != null);
		ModeMessageUser system = new ModeMessageUser();
		// Uid "0" makes the chatter the system. Its message holds an image tag followed by a link,
		// and the rendered text must keep exactly one `ImageSpan` next to the link.
		system.setUid("0");
		chat.set_chatter(system);
		ModeMessagesUserDialogue message = new ModeMessagesUserDialogue();
		message.setContent("<img src='" + picture + "'/><a href='/m/ads'>活动</a>");
		View row = chat.getLayoutInflater().inflate(R.layout.messages_user_item_left, null);
		Spanned shown = (Spanned) ((TextView) new MessagesUserNewItemAdapter(chat).getChatView(row, message)
				.findViewById(R.id.messages_user_textview_dialog)).getText();
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);// the picture shows beside the link
	}

	@Test
	public void aManWithoutANicknameIsSentToUpdateNickNameByTheReplyButton() throws Exception {
		// A man with an empty nickname sees no input panel in the chat. The reply button must send
		// him to `UpdateNickName` first.
		Store.User me = user(1, "");
		store().message(store().user(1003), me, "你好", false);
		MessagesNew tab = messagesOf(me);
		until(() -> shown(tab, "你好") != null);
		row(list(tab), "你好").performClick();
		until(() -> current() instanceof MessagesUser && shown(current(), "你好") != null);
		assertEquals(View.GONE, host.find("messages_user_formpannel").getVisibility());
		tap("messages_user_button_reply");
		assertTrue(current() instanceof UpdateNickName);
	}

	@Test
	public void aMansFreeChanceEndsAtPaymentWeb() throws Exception {
		Store.User me = user(1, "阿强");
		// The man's `avatar_auth` is 1, and he has written once with no answer.
		me.avatar_auth = 1;
		store().message(me, store().user(1002), "你好，认识一下", false);
		MessagesNew tab = messagesOf(me);
		until(() -> shown(tab, "认识一下") != null);
		row(list(tab), "认识一下").performClick();
		until(() -> current() instanceof MessagesUser);
		type("messages_user_edittext_messagesbox", "在吗");
		tap("messages_user_send");
		// The second message is not stored; the dialogue stays at 1.
		assertTrue(current() instanceof PaymentWeb);// the server's -2: no VIP, no answer yet
		assertEquals(1, store().dialogue(me.uid, 1002).size());
		newHost();
		// After a new host, the reply button in the same conversation must also lead to payment.
		messagesOf(me);
		row(list(((TabActivity) current()).getCurrentActivity()), "认识一下").performClick();
		until(() -> current() instanceof MessagesUser);
		tap("messages_user_button_reply");
		assertTrue(current() instanceof PaymentWeb);
	}

	@Test
	public void greetingsListedDeletedAndOpenAnEmptyChat() throws Exception {
		Store.User me = user(0, "阿芳");
		store().ring(store().user(2004), me, "home");
		store().ring(store().user(2005), me, "home");
		MessagesNew tab = messagesOf(me);
		// Two greetings give the greeter entry a count of (2). The greet screen lists both
		// nicknames.
		until(() -> shown(tab, "打招呼的人(2)") != null);
		row(list(tab), "打招呼的人(2)").performClick();
		run(2);
		MessagesNewGreet greets = (MessagesNewGreet) current();
		String first = store().user(2004).nickname(), second = store().user(2005).nickname();
		until(() -> shown(greets, first) != null && shown(greets, second) != null);
		// Deleting the first greeting removes it on the server; the other greeting still opens the
		// chat.
		deleteRow(row(list(greets), first));
		until(() -> !store().hasRung(2004, me.uid));
		// Marks the chat tip as seen, so no tip covers the chat when it opens.
		SPManager.getInstance(greets, "tip_msg").putBoolean("tip_show", true);// the chat tip was seen before
		row(list(greets), second).performClick();
		until(() -> current() instanceof MessagesUser);
		type("messages_user_edittext_messagesbox", "谢谢你的招呼");
		tap("messages_user_send");
		// Sending from a chat opened off a greeting starts a new dialogue with 2005 whose single
		// message is shown.
		until(() -> store().dialogue(me.uid, 2005).size() == 1);
		assertTrue(shown(current(), "谢谢你的招呼") != null);
	}

	@Test
	public void whoFollowsMeShowsFacesOrTheListForAVip() throws Exception {
		Store.User me = user(0, "阿玲");
		// Two users follow the owner. A non-VIP owner sees a count of 2, a grid of 2 faces, and a
		// button that leads to payment.
		store().follow(2001, me.uid);
		store().follow(2002, me.uid);
		MessagesNew tab = messagesOf(me);
		tab.findViewById(R.id.rb_right).performClick();
		until(() -> shown(tab, "关注过您的人(2)") != null);
		row(list(tab), "关注过您的人(2)").performClick();
		run(2);
		assertTrue(shown(current(), "当前有2个人关注了你") != null);
		assertEquals(2, ((GridView) host.find("gridview_concerned")).getAdapter().getCount());
		tap("btn_concerned");
		assertTrue(current() instanceof PaymentWeb);
		// Once the owner is a VIP, the same screen hides the `linear_concerned` faces block and
		// lists the followers instead.
		me.vip = true;
		newHost();
		messagesOf(me);
		open(MessagecConcernedActivity.class);
		String nick = store().user(2001).nickname();
		until(() -> shown(current(), nick) != null);
		assertEquals(View.GONE, host.find("linear_concerned").getVisibility());
		row(current().findViewById(R.id.lst_concerned), nick).findViewById(R.id.search_button_call).performClick();
		until(() -> store().hasRung(me.uid, 2001));
		// A greeting from this list is also stored locally under the key "ownerUid,2001", and the
		// row's called marker becomes visible.
		assertTrue(MainApplication.getInstance().getDataMagager().getCalledUser(me.uid + ",2001"));
		until(() -> row(current().findViewById(R.id.lst_concerned), nick).findViewById(R.id.search_button_called).getVisibility() == View.VISIBLE);
	}

	private int unread(Store.User u) {
		// Counts the messages in the store sent to `u` that are still unread.
		int n = 0;
		for (Store.Message m : store().messages())
			n += m.to == u.uid && !m.read ? 1 : 0;
		return n;
	}
}
