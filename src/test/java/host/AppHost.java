package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part only: starts the launcher activity as Android would (or the activity class given),
 * runs the main looper in app time, starts each activity and service the app starts, prints each screen
 * reached with its visible texts and saves a PNG of it under target/screens/.
 * Arguments (system property host.args, blank-separated):
 *   CLASS           the activity to start instead of the launcher
 *   wait:SECONDS    run the looper that long (default 3 s after each step)
 *   tap:ID          click the view with that R.id name on the current screen
 *   type:ID=TEXT    set the text of that EditText
 *   tab:N           show tab N of the current TabActivity (the home screen's five tabs)
 *   back            press back on the current screen
 *   shake           shake the phone (the accelerometer's listeners get a swing)
 *   start:CLASS     start that activity or service (one the program does not start itself)
 *   allow, deny     answer the current screen's permission request
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	public final List<Activity> screens = new ArrayList<>();

	/** The device's clock shows today, as a phone's does (Robolectric's starts in 1970). */
	public AppHost() {
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
	}
	/** Intents for other apps (no component), e.g. the installer. */
	public final List<Intent> sent = new ArrayList<>();
	/** Tests turn off the printing and the PNGs. */
	public boolean shots = true;
	private int shot, toasts;

	@Test
	public void run() throws Exception {
		String[] args = System.getProperty("host.args", "").trim().split("\\s+");
		String launcher = "com.lanbetia.main.Splash";
		int first = 0;
		if (args.length > 0 && args[0].contains(".") && !args[0].contains(":")) {
			launcher = args[0];
			first = 1;
		}
		addAccelerometer();
		start(new Intent().setClassName(RuntimeEnvironment.getApplication(), launcher));
		run(3);
		for (int i = first; i < args.length; i++) {
			String a = args[i];
			if (a.startsWith("wait:")) {
				run(Double.parseDouble(a.substring(5)));
				continue;
			}
			if (a.startsWith("tap:")) {
				find(a.substring(4)).performClick();
			} else if (a.startsWith("type:")) {
				String[] kv = a.substring(5).split("=", 2);
				((TextView) find(kv[0])).setText(kv[1]);
			} else if (a.startsWith("tab:")) {
				((TabActivity) current()).getTabHost().setCurrentTab(Integer.parseInt(a.substring(4)));
			} else if (a.equals("back")) {
				current().onBackPressed();
			} else if (a.equals("shake")) {
				shake();
			} else if (a.equals("allow") || a.equals("deny")) {
				answerPermission(a.equals("allow"));
			} else if (a.startsWith("start:")) {
				Intent it = new Intent().setClassName(RuntimeEnvironment.getApplication(), a.substring(6));
				if (Service.class.isAssignableFrom(Class.forName(a.substring(6)))) startService(it); else start(it);
			}
			System.out.println("> " + a);
			run(3);
		}
	}

	/** Answers the current screen's last permission request, as the system's dialog does. */
	public void answerPermission(boolean allow) {
		Activity a = current();
		ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		int[] results = new int[r.requestedPermissions.length];
		Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (allow) shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
		a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
	}

	/** Runs the main looper for that many seconds of app time, following what the app starts. */
	public void run(double seconds) throws Exception {
		for (int t = 0; t < seconds * 10; t++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				start(next);
			}
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				startService(next);
			}
		}
		if (shots && ShadowToast.shownToastCount() > toasts) {// a toast is no part of the screen's window
			toasts = ShadowToast.shownToastCount();
			StringBuilder t = new StringBuilder(String.valueOf(ShadowToast.getTextOfLatestToast()));
			if (ShadowToast.getLatestToast().getView() != null) texts(ShadowToast.getLatestToast().getView(), t.delete(0, t.length()));
			System.out.println("toast " + t);
		}
		if (shots) show(current());
	}

	/** A phone has an accelerometer; Robolectric's sensor manager starts without one. */
	public static void addAccelerometer() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
			shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** One swing: two accelerometer samples 100 ms apart, 40 m/s² apart on x. */
	public void shake() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (float x : new float[] { 20, -20 }) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
					.setValues(new float[] { x, 0, 9.8f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	public Activity current() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (!screens.get(i).isFinishing()) return screens.get(i);
		}
		return screens.get(screens.size() - 1);
	}

	public View find(String idName) {
		Activity a = current();
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		View v = a.getWindow().getDecorView().findViewById(id);
		if (v == null && a instanceof TabActivity)// a tab's window is a root of its own ids
			v = ((TabActivity) a).getCurrentActivity().findViewById(id);
		if (v == null && popup() != null)
			v = popup().getContentView().findViewById(id);
		if (v == null) throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getName());
		return v;
	}

	@SuppressWarnings("unchecked")
	public void start(Intent intent) throws Exception {
		if (intent.getComponent() == null) {
			System.out.println("intent sent: " + intent);
			sent.add(intent);
			return;
		}
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("start " + c.getName());
		screens.add(Robolectric.buildActivity(c, intent).setup().get());
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		if (intent.getComponent() == null) return;
		Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		System.out.println("service " + c.getName());
		Robolectric.buildService(c, intent).create().startCommand(0, 1);
	}

	/** The pop-up window showing, if any (a window of its own). */
	private PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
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
		System.out.println("screen " + a.getClass().getName() + ":" + texts);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", shot++, a.getClass().getSimpleName())))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
		}
	}
}
