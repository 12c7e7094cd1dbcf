/*
 * Stand-in for the android-wheel library (kankan.wheel.widget.WheelView), which no package
 * registry serves. Written from this app's callers; only what they call.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Vertical picker: shows visibleItems rows of the adapter with the current item in the middle
 * (full strength, between two lines; the others faded). Dragging moves one item per row height,
 * a fling moves several items one after another, a tap on a row picks it. Changed listeners hear
 * every change of the current item; scroll listeners hear a drag or fling start and finish.
 */
public class WheelView extends LinearLayout {

	private static final int FLING_STEP_MS = 50;

	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private final int itemHeight;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final GestureDetector gestures;
	private final Paint linePaint = new Paint();
	private boolean scrolling;
	private float dragOffset;
	private int flingSteps;
	private int flingDirection;

	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			// Steps one item every FLING_STEP_MS with no animation in between, unlike the library,
			// which scrolls a fling smoothly with its scroller.
			if (flingSteps > 0 && setCurrentItemChecked(currentItem + flingDirection)) {
				flingSteps--;
				postDelayed(this, FLING_STEP_MS);
			} else {
				flingSteps = 0;
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		// Rows are a fixed 40 dp here; the library measures the item height from the first item
		// view.
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				removeCallbacks(flingStep);
				flingSteps = 0;
				dragOffset = 0;
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				startScrolling();
				dragOffset += dy;
				while (dragOffset >= itemHeight) {
					setCurrentItemChecked(currentItem + 1);
					dragOffset -= itemHeight;
				}
				while (dragOffset <= -itemHeight) {
					setCurrentItemChecked(currentItem - 1);
					dragOffset += itemHeight;
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				startScrolling();
				flingDirection = vy < 0 ? 1 : -1;
				flingSteps = (int) (Math.abs(vy) / (itemHeight * 4));
				if (flingSteps > 0) {
					post(flingStep);
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// This tap moves the current item to the tapped row; the library instead reports
				// the tapped item to its click listeners and leaves the current item unchanged.
				int row = (int) (e.getY() / itemHeight);
				setCurrentItemChecked(currentItem + row - visibleItems / 2);
				return true;
			}
		});
		rebuild();
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		currentItem = Math.max(0, Math.min(currentItem, count - 1));
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to index (ignored outside the adapter's items) and tells the changed listeners. */
	public void setCurrentItem(int index) {
		setCurrentItemChecked(index);
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private boolean setCurrentItemChecked(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return false;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, index);
		}
		return true;
	}

	/** One row of fixed height per visible position; rows before the first or after the last item stay empty. */
	private void rebuild() {
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			FrameLayout row = new FrameLayout(getContext());
			View item = (i >= 0 && i < count) ? adapter.getItem(i, null, row) : null;
			if (item != null) {
				item.setAlpha(i == currentItem ? 1f : 0.4f);
				row.addView(item, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			}
			addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
		}
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingFinished(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		gestures.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && flingSteps == 0) {
			finishScrolling();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float top = (visibleItems / 2) * itemHeight;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(flingStep);
		super.onDetachedFromWindow();
	}
}
