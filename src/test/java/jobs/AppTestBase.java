/*
 * Base class for app tests. It starts one in-process ApiServer per JVM on a free port and points
 * the app at it through the app.server property. Before each test it builds a fresh AppHost with
 * printing and screenshots turned off. Tests then open screens, tap and type through the host, run
 * the looper while the server answers, and seed saved logins or picked pictures. The store() seeds
 * and checks server data.
 */
package jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.main.manager.UsersManager;
import com.lanbetia.model.ModeUserLogined;

import host.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.ApiServer;
import stub.server.Store;

/**
 * Runs the app as the start script does: the server stand-in in-process on a free port, the app under
 * the host, which follows the activities the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static and started only once, so all test classes in the JVM share one server and its store.
	 */
	protected static ApiServer server;
	protected AppHost host;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			// Port 0 lets the system choose a free port; port() reports the one chosen.
			server = ApiServer.start(0);
			// The app and the sms step in AppHost both read the server address from this property.
			System.setProperty("app.server", "http://127.0.0.1:" + server.port());
		}
	}

	@Before
	public void newHost() {
		host = new AppHost();
		// Tests run many steps, so the per-run printing and PNG files are turned off.
		host.shots = false;
		// the singletons outlive a test in this JVM; a new process starts without an owner
		UsersManager.getInstance().setUserOwner(null);
	}

	protected Store store() {
		return server.store();
	}

	/**
	 * Starts the screen through the host so its lifecycle and results are followed, then gives it
	 * two seconds.
	 */
	protected Activity open(Class<? extends Activity> screen) throws Exception {
		host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
		run(2);
		return host.current();
	}

	/** Runs the main looper for that many seconds of app time while the server answers. */
	protected void run(double seconds) throws Exception {
		host.run(seconds);
	}

	/** Runs the looper until the condition holds (the server answers on other threads), at most 20 s. */
	protected void until(BooleanSupplier condition) throws Exception {
		// At most 100 runs of 0.2 s each, 20 s of app time in all; the condition is checked before
		// every run.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			run(0.2);
		}
		// The condition is checked once more so the test fails when it never held.
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	protected interface Step {
		void run() throws Exception;
	}

	/** A step run while the server address ends in path, so the replies are pages or 404s, not JSON. */
	protected void withBrokenServer(String path, Step step) throws Exception {
		String server = System.getProperty("app.server");
		System.setProperty("app.server", server + path);
		try {
			step.run();
		} finally {
			// The address is restored even when the step throws, so later tests reach the real
			// paths.
			System.setProperty("app.server", server);
		}
	}

	protected Activity current() {
		return host.current();
	}

	protected void tap(String id) throws Exception {
		host.find(id).performClick();
		run(2);
	}

	protected void type(String id, String text) {
		((TextView) host.find(id)).setText(text);
	}

	/**
	 * Gives the latest toast of the whole test, not just one from the last step; null if none was
	 * shown.
	 */
	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A saved login of a user of the store, as the app keeps it after logging in. */
	protected Store.User savedLogin(int uid) {
		Store.User u = store().user(uid);
		ModeUserLogined login = new ModeUserLogined();
		login.setUid(String.valueOf(u.uid));
		login.setLogin_name(u.login_name);
		login.setPassword(u.password);
		// The session is created in the server's store, so the saved sid is one the server
		// accepts.
		login.setSid(store().newSession(u));
		MainApplication.getInstance().getDataMagager().createLogined(login);
		return u;
	}

	/** The gallery answers the screen's picture request with a w x h picture. */
	protected void pickPicture(int w, int h) throws Exception {
		// A red PNG of the requested size is written to the cache directory, and the host hands it
		// to the newest gallery or camera request.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		host.photo(f);
		run(1);
	}

	protected Intent nextStarted() {
		// The host's run() already drains this queue, so only intents started after the last run
		// are seen here.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
