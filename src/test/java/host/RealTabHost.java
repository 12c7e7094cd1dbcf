/*
 * Shadows that let a TabActivity run with the framework's own TabHost, TabActivity and
 * ActivityGroup code, while a shadow of LocalActivityManager hosts each tab's activity. Each tab
 * id maps to one ActivityController, created the first time its tab is shown and reused
 * afterwards. Switching tabs pauses the previous tab and resumes the chosen one. The pause, stop
 * and resume dispatches of the TabActivity are passed to the tab showing.
 */
package host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part for a TabActivity: the framework's own TabHost runs (Robolectric's default shadows keep
 * the tab specs in a list only), and the tabs' activities are started as a device's LocalActivityManager
 * starts them: created with the tab activity as parent, resumed when their tab is shown, paused when left,
 * and the tab showing paused, stopped and resumed with the tab activity.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class HostedActivities {
		@RealObject
		LocalActivityManager real;
		/**
		 * One controller per tab id; a tab's activity is created only once and survives tab
		 * switches.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		private ActivityController<? extends Activity> current;
		private boolean paused, stopped;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws Exception {
			ActivityController<? extends Activity> c = started.get(id);
			// Leaving a tab pauses its activity before the next one is created or resumed.
			if (current != null && current != c) current.pause();
			if (c == null) {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				c = Robolectric.buildActivity(cls, intent);
				// The parent is read from the real manager's mParent field and set before create,
				// so getParent() is already set in onCreate.
				Shadows.shadowOf(c.get()).setParent(ReflectionHelpers.getField(real, "mParent"));
				// A new tab is run through create, start, postCreate and resume.
				c.create().start().postCreate(null).resume();
				started.put(id, c);
			} else if (current != c) {
				c.resume();
			}
			current = c;
			// TabHost places this window's content as the tab's content.
			return c.get().getWindow();
		}

		/** The tab showing is paused, stopped and resumed with its TabActivity, as a device does. */
		@Implementation
		protected void dispatchPause(boolean finishing) {
			// The flags make repeated dispatches no-ops until dispatchResume clears them.
			if (current != null && !paused) current.pause();
			paused = true;
		}

		@Implementation
		protected void dispatchStop() {
			if (current != null && !stopped) current.stop();
			stopped = true;
		}

		@Implementation
		protected void dispatchResume() {
			// A stopped tab gets onRestart before onResume.
			if (current != null && stopped) current.restart();
			if (current != null && paused) current.resume();
			paused = stopped = false;
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = started.get(id);
			return c == null ? null : c.get();
		}
	}
}
