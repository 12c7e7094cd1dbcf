/*
 * Stand-in for the android-wheel library (kankan.wheel.widget.OnWheelChangedListener), which no
 * package registry serves. Written from this app's callers; only what they call.
 */
package kankan.wheel.widget;

/** Told each time the wheel's current item changes. */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
