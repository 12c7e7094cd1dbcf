/*
 * Provides what the tab-5 tests share. It logs in a stub-server user the way the app stores a
 * login, and reads view text by id. It drives the gallery pick and crop, and reads the latest
 * toast, alert or list row. Every helper acts on the current screen and the latest dialog or
 * toast, so calls must follow the taps that produce them. logIn waits until UsersManager holds the
 * owner, which tests then read through owner().
 */
package jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.MainApplication;
import com.app.camera.CropActivity;
import com.app.main.manager.UsersManager;
import com.lanbetia.model.ModeUser;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** What the tab-5 tests share: a logged-in owner, results handed back, a photo picked and cropped. */
public abstract class UserScreensBase extends AppTestBase {

	/** A fresh user logged in as the app keeps it, with the owner read from the server. */
	protected Store.User logIn(int sex) throws Exception {
		Store.User u = store().createUser(sex, 30);
		// The nickname 会员 plus uid is what the tests later expect the owner to show.
		u.profile.put("nickname", "会员" + u.uid);
		return logIn(u);
	}

	protected Store.User logIn(Store.User u) throws Exception {
		ModeUser me = new ModeUser();
		me.setUid(String.valueOf(u.uid));
		me.setPassword(u.password);
		// The session id comes from the stub Store, so the app's later requests are answered for
		// this user.
		me.setSid(store().newSession(u));
		// The previous login is ended before the new one is stored, which lets a test switch to a
		// second user midway.
		MainApplication.getInstance().loginout();
		MainApplication.getInstance().createUserLogin(me);
		// The owner is cleared and fetched again; the wait makes sure the fetch has been answered
		// before the test goes on.
		UsersManager.getInstance().setUserOwner(null);
		UsersManager.getInstance().getUserData(null);
		until(() -> UsersManager.getInstance().getUserOwner() != null);
		return u;
	}

	protected ModeUser owner() {
		return UsersManager.getInstance().getUserOwner();
	}

	protected String text(String id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	/** Picks a photo from the gallery (in the picker dialog showing, if any) and crops it. */
	protected void pickAndCrop(boolean fromDialog) throws Exception {
		// With fromDialog, item 1 of the latest picker dialog is clicked; screens that start the
		// gallery directly pass false.
		if (fromDialog)
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		run(1);
		pickPicture(400, 300);
		// The crop screen must be in front after the pick, or the crop tap below would miss.
		assertTrue(current() instanceof CropActivity);
		tap("linear_crop");// the host hands the crop back to the screen
	}

	/** The latest toast's text, also when the toast shows its own TextView. */
	protected String shown() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null)
			return null;
		// A toast without its own view is read through toast(); otherwise the text of every
		// TextView inside is joined.
		return t.getView() == null ? toast() : texts(t.getView());
	}

	private static String texts(View v) {
		// This walks the views depth-first: a TextView gives its text, a group concatenates its
		// children in order, and any other view gives an empty string.
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** The message of the latest AlertDialog. */
	protected String alert() {
		// String.valueOf turns a missing message into the text null rather than throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Scrolls the list until a row holds a view with that id (and key text, if given). */
	protected View inList(ListView list, int id, String key) throws Exception {
		// Each step moves by one less than the rows drawn, so successive windows overlap by one
		// row; with 7 rows drawn the step is 6, and Math.max keeps it at 1 when one row or none is
		// drawn.
		for (int i = 0; i < list.getAdapter().getCount(); i += Math.max(1, list.getChildCount() - 1)) {
			list.setSelection(i);
			run(0.1);
			for (int c = 0; c < list.getChildCount(); c++) {
				View v = list.getChildAt(c).findViewById(id);
				// With a key, the view must be a TextView whose text equals it; with a null key,
				// the first view with the id wins.
				if (v != null && (key == null || key.equals(((TextView) v).getText().toString())))
					return v;
			}
		}
		// This is reached only when no drawn row matched anywhere in the list.
		throw new AssertionError("no row " + key);
	}
}
