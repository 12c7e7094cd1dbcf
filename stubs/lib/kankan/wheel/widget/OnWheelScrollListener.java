/*
 * Stand-in for the android-wheel library (kankan.wheel.widget.OnWheelScrollListener), which no
 * package registry serves. Written from this app's callers; only what they call.
 */
package kankan.wheel.widget;

/** Told when a drag or fling of the wheel starts and when it has come to rest. */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
