/*
 * Calls UsersManager and HeaderManager directly against the stub server Store and waits for each
 * effect to land there. logIn only creates the session; each test fetches or sends what it needs.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import com.app.MainApplication;
import com.app.main.manager.HeaderManager;
import com.app.main.manager.UsersManager;
import com.lanbetia.model.ModeUser;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import stub.server.Store;

/** The managers over the server: the owner read and saved, greeting, follow and blacklist recorded. */
public class SharedLayerTest extends AppTestBase {

	private Store.User logIn() {
		Store.User u = store().createUser(1, 30);
		ModeUser me = new ModeUser();
		me.setUid(String.valueOf(u.uid));
		me.setPassword(u.password);
		me.setSid(store().newSession(u));
		MainApplication.getInstance().createUserLogin(me);
		return u;
	}

	@Test
	public void theOwnerIsReadBackAfterAnUpdate() throws Exception {
		Store.User u = logIn();
		UsersManager.getInstance().getUserData(null);
		// Age stays 0 until the fetched profile arrives, so a positive age marks the fetch as
		// done.
		until(() -> UsersManager.getInstance().getUserOwner().getAge() > 0);
		ModeUser owner = UsersManager.getInstance().getUserOwner();
		assertEquals(30, owner.getAge());
		owner.setHeight("178");
		UsersManager.getInstance().updateUser(null);
		until(() -> "178".equals(store().user(u.uid).get("height")));
		// Clearing the owner forces a re-read, so the 178 seen afterwards comes from the server,
		// not from the edited local object.
		UsersManager.getInstance().setUserOwner(null);
		UsersManager.getInstance().getUserData(null);
		until(() -> UsersManager.getInstance().getUserOwner() != null);
		assertEquals("178", UsersManager.getInstance().getUserOwner().getHeight());
	}

	@Test
	public void theHeadersHoldOneCurrentSid() throws Exception {
		logIn();
		// Calling getHeaders twice checks that repeated calls never add a second x-sid.
		HeaderManager.getInstance().getHeaders();
		int sids = 0;
		for (BasicNameValuePair vp : HeaderManager.getInstance().getHeaders())
			if (vp.getName().equals("x-sid")) {
				assertEquals(UsersManager.getInstance().getSid(), vp.getValue());
				sids++;
			}
		assertEquals(1, sids);
	}

	@Test
	public void greetingFollowAndBlacklistReachTheServer() throws Exception {
		Store.User u = logIn();
		UsersManager.getInstance().Ring("1001", "home", null);
		UsersManager.getInstance().follow("1002", null);
		UsersManager.getInstance().blacks("1003", null);
		// The three calls run asynchronously, so each effect is awaited on its own.
		until(() -> store().hasRung(u.uid, 1001));
		until(() -> store().follows(u.uid, 1002));
		until(() -> store().blacked(u.uid, 1003));
	}
}
