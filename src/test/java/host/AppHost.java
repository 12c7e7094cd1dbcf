/*
 * Drives the app in Robolectric as a phone and a user would: it starts a first activity and then
 * runs the steps given in host.args. Each step is followed by three seconds of looper time. run()
 * idles the main looper in 100 ms slices and starts every activity and service the app queued.
 * sync() then brings the lifecycle of all screens in line with the one in front: finished screens
 * are destroyed and their results delivered, covered ones are paused and stopped, and the front
 * one is resumed. Screens, controllers, the lifecycle sets and the pending requests are shared
 * state that start, sync, photo and the step handlers all read and update, so screens must be
 * started through start() for the bookkeeping to hold.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.AlertDialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host's part only: the phone and the user's finger. Starts the launcher activity as Android would
 * (or the activity class given), runs the main looper in app time, starts each activity and service the
 * app starts, pauses and stops the screens covered and resumes the one in front, hands a finished screen's
 * result back to its opener, prints each screen reached with its visible texts and saves a PNG of it under
 * target/screens/. The screen is a 480x800 one.
 * Arguments (system property host.args, blank-separated):
 *   CLASS           the activity to start instead of the launcher
 *   wait:SECONDS    run the looper that long (default 3 s after each step)
 *   tap:ID          click the view with that R.id name (android:NAME for the framework's ids), looked up
 *                   in the dialog showing, then the tab showing, then the screen, then a pop-up
 *   type:ID=TEXT    set the text of that EditText
 *   tab:N           show tab N of the current TabActivity (the home screen's five tabs)
 *   row:LIST=N      tap row N of a list or grid (header rows not counted); row:LIST=N/ID taps a view in it
 *   hold:LIST=N     long-press row N
 *   item:N          pick item N of the list dialog showing (toggles it in a multi-choice one)
 *   pick:ID=N       select item N of a spinner or a wheel
 *   date:Y-M-D      set the date picker dialog showing and confirm it
 *   pull:LIST=down  swipe a pull-to-refresh list down (refresh); pull:LIST=up swipes it up (load more)
 *   photo:PATH      the gallery or camera answers the last picture request with that picture file
 *   sms:ID          type the last code the server sent by SMS to this phone's number (PHONE) into ID
 *   back            close the dialog showing, else press back on the current screen
 *   home            press the home key (the launcher comes in front)
 *   screenon        the screen is turned on (ACTION_SCREEN_ON)
 *   notice          print the notifications posted and tap the latest
 *   shake           shake the phone (the accelerometer's listeners get a swing)
 *   start:CLASS     start that activity or service (one the program does not start itself)
 *   allow, deny     answer the current screen's permission request
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class AppHost {
	/** This phone's number, the verified mobile of seeded user 1005. */
	public static final String PHONE = "13800138005";
	/**
	 * Never started; it is only registered for CATEGORY_HOME and reported as the task's top while
	 * home is pressed or no screen exists.
	 */
	private static final ComponentName LAUNCHER = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
	/**
	 * Holds every activity in start order, finished ones included, and nothing is ever removed;
	 * current() therefore scans from the end for the last one not finishing.
	 */
	public final List<Activity> screens = new ArrayList<>();
	/**
	 * The controller that created each screen, used by sync and start to drive its later lifecycle
	 * calls.
	 */
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
	/**
	 * Lifecycle bookkeeping: sync uses the add and remove results of these sets so each pause,
	 * stop, restart and destroy runs at most once per transition.
	 */
	private final Set<Activity> resumed = new HashSet<>(), stopped = new HashSet<>(), destroyed = new HashSet<>();
	/** A screen started for a result: its opener and request code. */
	private final Map<Activity, Object[]> openers = new HashMap<>();
	/** Other apps' screens asked for a result (gallery, camera): {intent, opener, request code}. */
	private final List<Object[]> requests = new ArrayList<>();
	/**
	 * Keyed by reference, so a request code is found only for the very Intent object that was
	 * recorded as started for a result.
	 */
	private final Map<Intent, Integer> requestCodes = new IdentityHashMap<>();
	/**
	 * Set by pressHome and cleared by the next start(); while set, sync resumes no screen and
	 * run() prints the launcher instead of a screen.
	 */
	private boolean home;

	/** The device's clock shows today, as a phone's does (Robolectric's starts in 1970). */
	public AppHost() {
		// Without this, timestamps taken by the app would lie near the epoch.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
	}
	/** Intents for other apps (no component), e.g. the installer. */
	public final List<Intent> sent = new ArrayList<>();
	/** Tests turn off the printing and the PNGs. */
	public boolean shots = true;
	/**
	 * shot numbers the PNG files in order; toasts counts the toasts already printed, so each run()
	 * prints only a newer one.
	 */
	private int shot, toasts;

	@Test
	public void run() throws Exception {
		// An empty property splits to a single empty string, which does not look like a class and
		// which the loop below skips.
		String[] args = System.getProperty("host.args", "").trim().split("\\s+");
		String launcher = "com.lanbetia.main.Splash";
		int first = 0;
		// A class name is told apart from a step by having a dot and no colon; for example,
		// "wait:1.5" has a colon and stays a step.
		if (args.length > 0 && args[0].contains(".") && !args[0].contains(":")) {
			launcher = args[0];
			first = 1;
		}
		addAccelerometer();
		// The first screen gets three seconds, like every step, before the steps begin.
		start(new Intent().setClassName(RuntimeEnvironment.getApplication(), launcher));
		run(3);
		for (int i = first; i < args.length; i++) {
			String a = args[i];
			if (a.isEmpty()) continue;
			System.out.println("> " + a);
			if (a.startsWith("wait:")) {
				run(Double.parseDouble(a.substring(5)));
				continue;
			}
			// Splits the part after the first colon once at '=', so "type:name=a=b" gives {"name",
			// "a=b"}; for a step without a colon, indexOf gives -1 and the whole word is taken.
			String[] kv = a.substring(a.indexOf(':') + 1).split("=", 2);
			if (a.startsWith("tap:")) {
				find(a.substring(4)).performClick();
			} else if (a.startsWith("type:")) {
				((TextView) find(kv[0])).setText(kv[1]);
			} else if (a.startsWith("tab:")) {
				((TabActivity) current()).getTabHost().setCurrentTab(Integer.parseInt(a.substring(4)));
			} else if (a.startsWith("row:") || a.startsWith("hold:")) {
				// "row:list=3/btn" gives {"3", "btn"}: row 3, then the view btn inside it; without
				// a slash the whole row is tapped.
				String[] nv = kv[1].split("/", 2);
				row(kv[0], Integer.parseInt(nv[0]), nv.length > 1 ? nv[1] : null, a.startsWith("hold:"));
			} else if (a.startsWith("item:")) {
				ListView list = ((AlertDialog) dialog()).getListView();
				int n = Integer.parseInt(a.substring(5));
				// getChildAt counts only visible children, so item n must already be on screen;
				// its index is taken relative to the first visible position.
				list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
			} else if (a.startsWith("pick:")) {
				View v = find(kv[0]);
				// The property is set before the selection is made, so the spinner's own layout
				// pass tells its listener.
				System.setProperty("robolectric.useRealSpinnerSelection", "true");// the spinner's own layout tells its listener, once
				if (v instanceof WheelView) ((WheelView) v).setCurrentItem(Integer.parseInt(kv[1]));
				else ((AdapterView<?>) v).setSelection(Integer.parseInt(kv[1]));
			} else if (a.startsWith("date:")) {
				String[] ymd = a.substring(5).split("-");
				DatePickerDialog d = (DatePickerDialog) dialog();
				// DatePicker months count from zero, so the month given as M becomes M - 1;
				// confirming through the positive button runs the app's date listener.
				d.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
				d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			} else if (a.startsWith("pull:")) {
				pull(kv[0], kv[1].equals("down"));
			} else if (a.startsWith("photo:")) {
				photo(new File(a.substring(6)).getAbsoluteFile());
			} else if (a.startsWith("sms:")) {
				// The whole reply body becomes the field's text, so the inbox must answer with the
				// bare code only.
				URL inbox = new URL(System.getProperty("app.server") + "/stub/sms?mobile=" + PHONE);
				((TextView) find(kv[0])).setText(new String(inbox.openStream().readAllBytes(), StandardCharsets.UTF_8));
			} else if (a.equals("back")) {
				// A showing dialog takes the back key before the screen under it.
				if (dialog() != null) dialog().onBackPressed(); else current().onBackPressed();
			} else if (a.equals("home")) {
				pressHome();
			} else if (a.equals("screenon")) {
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			} else if (a.equals("notice")) {
				notice();
			} else if (a.equals("shake")) {
				shake();
			} else if (a.equals("allow") || a.equals("deny")) {
				answerPermission(a.equals("allow"));
			} else if (a.startsWith("start:")) {
				Intent it = new Intent().setClassName(RuntimeEnvironment.getApplication(), a.substring(6));
				// The class decides the route: a Service subclass is created and started directly,
				// and anything else is started as an activity.
				if (Service.class.isAssignableFrom(Class.forName(a.substring(6)))) startService(it); else start(it);
			}
			// Every step, known or not, is followed by three seconds, so the effects of a step are
			// settled before the next one runs.
			run(3);
		}
	}

	/** The home key: the phone's launcher, which answers CATEGORY_HOME, comes in front. */
	public void pressHome() {
		// Registering the launcher lets the app resolve a CATEGORY_HOME intent; nothing is started
		// for it.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = LAUNCHER.getPackageName();
		launcher.activityInfo.name = LAUNCHER.getClassName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
		home = true;
		// With home set, sync finds no front screen, so every screen is paused and stopped and the
		// launcher becomes the task's top.
		sync();
	}

	/** Answers the current screen's last permission request, as the system's dialog does. */
	public void answerPermission(boolean allow) {
		// Throws if the current screen made no permission request, because r is then null.
		Activity a = current();
		ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		int[] results = new int[r.requestedPermissions.length];
		// Every permission in the request gets the same answer; partial grants are not modelled.
		Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		// Granting at the application before the callback lets a checkSelfPermission made inside
		// onRequestPermissionsResult agree with the answer.
		if (allow) shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
		a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
	}

	/** Runs the main looper for that many seconds of app time, following what the app starts. */
	public void run(double seconds) throws Exception {
		// Each pass advances app time by 100 ms, so run(3) makes 30 passes; the short real sleep
		// lets work on other threads, such as server replies, make progress between passes.
		for (int t = 0; t < seconds * 10; t++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next;
			// Activities are started before services in each pass; each start() calls sync, so a
			// screen that finishes in onCreate is settled here as well.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				start(next);
			}
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				startService(next);
			}
			// Runs even when nothing was started, because a screen may have finished during the
			// idle slice.
			sync();
		}
		// Only the latest toast is printed, and only when the count grew; several toasts shown in
		// one run() print as one.
		if (shots && ShadowToast.shownToastCount() > toasts) {// a toast is no part of the screen's window
			toasts = ShadowToast.shownToastCount();
			StringBuilder t = new StringBuilder(String.valueOf(ShadowToast.getTextOfLatestToast()));
			// A toast with its own view prints that view's texts in place of getTextOfLatestToast.
			if (ShadowToast.getLatestToast().getView() != null) texts(ShadowToast.getLatestToast().getView(), t.delete(0, t.length()));
			System.out.println("toast " + t);
		}
		if (shots && home) System.out.println("screen " + LAUNCHER.getClassName() + " (home)");
		else if (shots) show(current());
	}

	/** A phone has an accelerometer; Robolectric's sensor manager starts without one. */
	public static void addAccelerometer() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The check keeps repeated calls, one per run(), from adding a second accelerometer.
		if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
			shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** One swing: two accelerometer samples 100 ms apart, 40 m/s² apart on x. */
	public void shake() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Two samples of +20 and -20 on x differ by 40 m/s², while z keeps about one g; the looper
		// idles 100 ms after each so listeners see them apart in time.
		for (float x : new float[] { 20, -20 }) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
					.setValues(new float[] { x, 0, 9.8f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * Returns the newest screen not finishing, or the newest one if all are finishing; with no
	 * screens, get(-1) throws.
	 */
	public Activity current() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (!screens.get(i).isFinishing()) return screens.get(i);
		}
		return screens.get(screens.size() - 1);
	}

	/** The screen in front, or the tab showing in it: the one that starts what the user asks for. */
	private Activity opener() {
		Activity a = current();
		// Inside a TabActivity, the activity of the tab showing is the one that opens further
		// screens, so results go back to it.
		return a instanceof TabActivity && ((TabActivity) a).getCurrentActivity() != null ? ((TabActivity) a).getCurrentActivity() : a;
	}

	/**
	 * The lookup order is dialog, tab activity, screen window, then pop-up, so an id found in a
	 * dialog hides the same id on the screen under it.
	 */
	public View find(String idName) {
		Activity a = current();
		int id = id(idName);
		View v = dialog() != null ? dialog().findViewById(id) : null;
		if (v == null && a instanceof TabActivity)// a tab's window is a root of its own ids
			v = ((TabActivity) a).getCurrentActivity().findViewById(id);
		if (v == null)
			v = a.getWindow().getDecorView().findViewById(id);
		if (v == null && popup() != null)
			v = popup().getContentView().findViewById(id);
		if (v == null) throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getName());
		return v;
	}

	/** The R.id of a name; android:NAME is the framework's. */
	private int id(String idName) {
		boolean framework = idName.startsWith("android:");
		// Names are looked up in the current screen's package, or in the "android" package for the
		// framework prefix; getIdentifier returns 0 when the name is unknown.
		int id = current().getResources().getIdentifier(framework ? idName.substring(8) : idName, "id",
				framework ? "android" : current().getPackageName());
		if (id == 0) throw new IllegalArgumentException("no id " + idName);
		return id;
	}

	@SuppressWarnings("unchecked")
	public void start(Intent intent) throws Exception {
		// The opener is taken before the new screen is added, since afterwards current() would
		// return the new screen.
		Activity opener = screens.isEmpty() ? null : opener();
		if (!screens.isEmpty()) {
			ShadowActivity.IntentForResult r;
			// Each start drains the recorded for-result starts and keeps their request codes by
			// intent, so the intent about to start can be matched to its code.
			while ((r = shadowOf(screens.get(0)).getNextStartedActivityForResult()) != null)
				requestCodes.put(r.intent, r.requestCode);
		}
		// Removing the code means a later start of the same intent object finds none.
		Integer code = requestCodes.remove(intent);
		// An intent without a component goes to another app: it is only recorded, and a for-result
		// one is queued so photo() can answer it.
		if (intent.getComponent() == null) {
			System.out.println("intent sent: " + intent);
			sent.add(intent);
			// A negative request code, as on Android, asks for no result, so no request is queued.
			if (code != null && code >= 0) requests.add(new Object[] { intent, opener, code });
			return;
		}
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("start " + c.getName());
		home = false;
		// The screen in front is paused before the new one is created, as Android does;
		// resumed.remove keeps it from being paused twice.
		if (opener != null && resumed.remove(current())) controllers.get(current()).pause();// before the next one is created
		// setup() runs create, start, postCreate, resume and visible; the window focus is then
		// given to the new screen.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup().windowFocusChanged(true);
		controllers.put(controller.get(), controller);
		resumed.add(controller.get());
		screens.add(controller.get());
		// The opener and code are kept until sync sees this screen finish, then used to deliver
		// its result.
		if (code != null && code >= 0) openers.put(controller.get(), new Object[] { opener, code });
		// sync stops the screen that was just paused, now that the new one covers it.
		sync();
	}

	/**
	 * Android's part: a finished screen is destroyed and its result goes back to its opener; the screens
	 * covered are paused and stopped; the one in front is resumed and has the window focus, and is the
	 * running task's top.
	 */
	private void sync() {
		for (Activity a : screens) {
			// destroyed.add is false for a screen already handled, so each finished screen is torn
			// down once.
			if (!a.isFinishing() || !destroyed.add(a)) continue;
			ActivityController<? extends Activity> c = controllers.get(a);
			// The order is pause, result, stop, destroy; the opener gets onActivityResult before
			// the resume loop below resumes it, as on a device.
			if (resumed.remove(a)) c.pause();
			Object[] o = openers.remove(a);
			if (o != null) shadowOf((Activity) o[0]).callOnActivityResult((Integer) o[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			// A stopped screen is only destroyed, because it was already stopped.
			if (!stopped.remove(a)) c.stop();
			c.destroy();
		}
		// No screen is in front while home is pressed or when none was started.
		Activity front = home || screens.isEmpty() ? null : current();
		for (Activity a : screens) {
			if (a == front || destroyed.contains(a)) continue;
			// A covered screen loses the window focus before its pause; stopped.add is true only
			// the first time, so it is stopped once.
			if (resumed.remove(a)) controllers.get(a).windowFocusChanged(false).pause();
			if (stopped.add(a)) controllers.get(a).stop();
		}
		if (front != null && !destroyed.contains(front) && !resumed.contains(front)) {
			// A screen that comes back after being stopped gets onRestart before onResume.
			if (stopped.remove(front)) controllers.get(front).restart();
			controllers.get(front).resume().windowFocusChanged(true);
			resumed.add(front);
		}
		// The app sees one running task whose top is the front screen, or the launcher when none
		// is in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = front == null ? LAUNCHER : front.getComponentName();
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** Taps (or long-presses) row n of a list or grid, scrolled into view first, as a finger does. */
	private void row(String listId, int n, String viewId, boolean hold) throws Exception {
		View v = find(listId);
		// For a pull-to-refresh list, the rows belong to the list view it wraps.
		AdapterView<?> list = (AdapterView<?>) (v instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) v).getRefreshableView() : v);
		// Header rows come first, so with one header, row 0 is at position 1.
		int pos = n + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		// The wrapped adapter counts data rows only, so the range check below ignores headers and
		// footers.
		Adapter rows = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		if (n >= rows.getCount()) throw new IllegalArgumentException("no row " + n + " in " + listId);
		// A row off screen has no child view, so the list is scrolled to it and given 100 ms to
		// lay it out.
		if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition()) {
			list.setSelection(pos);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Child indexes count from the first visible position, not from the top of the list.
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		if (viewId != null) {
			row.findViewById(id(viewId)).performClick();
		} else {// on the row's middle: a view of the row that listens takes it, else the list
			// A hold of 1000 ms exceeds the long-press timeout while 50 ms stays a tap; dy 0 sends
			// no moves.
			finger(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0, hold ? 1000 : 50);
		}
	}

	/** A finger's swipe over a pull-to-refresh list: down at its top refreshes, up at its end loads more. */
	private void pull(String listId, boolean down) {
		PullToRefreshBase<?> p = (PullToRefreshBase<?>) find(listId);
		// Loading more needs the list scrolled to its last item first; a swipe down starts
		// wherever the list is.
		if (!down && p.getRefreshableView() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) p.getRefreshableView();
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The finger starts in the middle and moves 400 px over ten steps of 40 px, held for 220
		// ms before lifting.
		finger(p, p.getWidth() / 2f, p.getHeight() / 2f, down ? 400 : -400, 220);
	}

	/** A finger: down at (x, y), moved by dy in ten steps, held for holdMs, lifted. */
	private static void finger(View v, float x, float y, float dy, long holdMs) {
		// All events share the down time t; each move is 20 ms after the previous one, and the
		// lift is stamped after the hold.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; dy != 0 && i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The gallery or the camera answers the last picture request with that file. */
	public void photo(File picture) throws Exception {
		// The newest request is answered first; requests of other kinds are skipped and stay
		// queued.
		for (int i = requests.size() - 1; i >= 0; i--) {
			Intent asked = (Intent) requests.get(i)[0];
			Intent data = null;
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
				Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				// A capture request has no result data: the picture is copied over the file the
				// app named in EXTRA_OUTPUT, which must be a file URI.
				Files.copy(picture.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else if (Intent.ACTION_PICK.equals(asked.getAction()) || Intent.ACTION_GET_CONTENT.equals(asked.getAction())) {
				data = new Intent().setData(Uri.fromFile(picture));
			} else {
				continue;
			}
			// Only the answered request is removed, so each call answers exactly one request.
			Object[] r = requests.remove(i);
			shadowOf((Activity) r[1]).callOnActivityResult((Integer) r[2], Activity.RESULT_OK, data);
			return;
		}
		throw new IllegalStateException("no picture was asked for");
	}

	/** Prints the notifications posted, then taps the latest. */
	private void notice() throws Exception {
		List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		for (Notification n : all) {
			StringBuilder t = new StringBuilder();
			// Ticker, title and text each print in brackets when present.
			for (CharSequence c : new CharSequence[] { n.tickerText, n.extras.getCharSequence(Notification.EXTRA_TITLE),
					n.extras.getCharSequence(Notification.EXTRA_TEXT) })
				if (c != null) t.append(" [").append(c).append(']');
			if (n.contentView != null)// the app's own layout for it
				texts(n.contentView.apply(RuntimeEnvironment.getApplication(), null), t);
			System.out.println("notice" + t);
		}
		// Taps the newest notification's content intent; with none posted, get(-1) throws.
		all.get(all.size() - 1).contentIntent.send();
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		// A service of another app is ignored.
		if (intent.getComponent() == null) return;
		Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		System.out.println("service " + c.getName());
		// Each call builds a new service instance, then creates it and starts it with start id 1.
		Robolectric.buildService(c, intent).create().startCommand(0, 1);
	}

	/** The dialog showing, if any (a window of its own, in front of the screen). */
	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Dialogs are searched newest first, skipping dismissed ones.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) return shown.get(i);
		}
		return null;
	}

	/** The pop-up window showing, if any (a window of its own). */
	private PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Only the latest pop-up is considered; if it is hidden, the result is null even when an
		// older one still shows.
		return p != null && p.isShowing() ? p : null;
	}

	private void show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		texts(root, texts);
		if (popup() != null) {
			texts.append(" pop-up:");
			texts(popup().getContentView(), texts);
		}
		if (dialog() != null) {
			texts.append(" dialog:");
			texts(dialog().getWindow().getDecorView(), texts);
		}
		System.out.println("screen " + a.getClass().getName() + ":" + texts);
		// The decor view is measured and laid out at exactly 480x800 before drawing, so the PNG
		// has the screen's size; pop-ups and dialogs appear only in the printed text.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Files are numbered in order of capture, so shot 3 of Splash is "03-Splash.png".
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", shot++, a.getClass().getSimpleName())))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void texts(View v, StringBuilder out) {
		// A view that is not VISIBLE hides its whole subtree, children included.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {// Robolectric draws no page
			out.append(" [web ").append(shadowOf((WebView) v).getLastLoadedUrl()).append(']');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
		}
	}
}
