/*
 * Stand-in for the android-wheel library (kankan.wheel.widget.adapters.AbstractWheelTextAdapter),
 * which no package registry serves. Written from this app's callers; only what they call.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives the wheel one view per item: the item layout (or a plain TextView) with the item's text.
 */
public abstract class AbstractWheelTextAdapter {

	/** No layout / no text view id: a plain TextView is used. */
	public static final int NO_RESOURCE = 0;

	protected final Context context;
	private final int itemResource;
	private int itemTextResource;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	/** Id of the TextView inside the item layout that gets the text. */
	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = cachedView;
		if (view == null) {
			// Here NO_RESOURCE as the item layout gives a plain TextView; in the library only
			// TEXT_VIEW_ITEM_RESOURCE does that, and NO_RESOURCE gives no view.
			if (itemResource == NO_RESOURCE) {
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(18);
				view = tv;
			} else {
				view = LayoutInflater.from(context).inflate(itemResource, parent, false);
			}
		}
		View text = itemTextResource == NO_RESOURCE ? view : view.findViewById(itemTextResource);
		if (text instanceof TextView) {
			((TextView) text).setText(getItemText(index));
		}
		return view;
	}
}
