/*
 * Stand-in for the android-wheel library (kankan.wheel.widget.adapters.ArrayWheelAdapter), which
 * no package registry serves. Written from this app's callers; only what they call.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/** Wheel adapter over an array; each item shows its toString(). */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, NO_RESOURCE, NO_RESOURCE);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// An index out of range throws here; the library returns null for it.
		T item = items[index];
		return item == null ? "" : item.toString();
	}
}
