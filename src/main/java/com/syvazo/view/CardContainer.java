/*
 * Stacks the adapter's views and moves the top card off screen, either from code or by touch.
 * onInterceptTouchEvent records downX and takes over once a horizontal move passes the touch slop.
 * onTouchEvent then drags the card and either dismisses it or snaps it back. The animating flag
 * blocks new swipes and drags until the running one ends.
 */
package com.syvazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.syvazo.model.CardModel;

/**
 * Shows the adapter's cards as a stack, position 0 on top; each card's view is made once, when the
 * adapter is set. The top card leaves to the left (swipeLeft() or a left drag) or to the right
 * (swipeRight() or a right drag); then its model's swipe listener hears the side, its view is
 * removed, and once the adapter is empty the item-clear listener is called.
 */
public class CardContainer extends FrameLayout {
    private ListAdapter adapter;
    private OnItemClearListener itemClearListener;
    /**
     * Set false by a drag-dismiss and not set back here; callers turn it on again with
     * setTouchEnable.
     */
    private boolean touchEnable = true;
    private boolean animating = false;
    /**
     * Always the last child, which is drawn above the others.
     */
    private View topCard;
    private float downX;
    private final int touchSlop;

    public CardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnItemClearListener {
        void onItemClear();
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void setOnItemClearListener(OnItemClearListener listener) {
        this.itemClearListener = listener;
    }

    public void setTouchEnable(boolean enable) {
        this.touchEnable = enable;
    }

    /** True while no card is leaving, so a new swipe may start. */
    public boolean canSwipe() {
        return !animating;
    }

    /** Swipes the top card to the left. */
    public void swipeLeft() {
        dismiss(false);
    }

    /** Swipes the top card to the right. */
    public void swipeRight() {
        dismiss(true);
    }

    private void refresh() {
        // Rebuilds every view from scratch, so a card in mid-drag is discarded.
        removeAllViews();
        topCard = null;
        if (adapter == null)
            return;
        // Added from last to first so position 0 ends up as the last child on top; with 3 items
        // the order is 2, 1, 0.
        for (int i = adapter.getCount() - 1; i >= 0; i--)
            addView(adapter.getView(i, null, this));
        topCard = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private void dismiss(final boolean right) {
        if (topCard == null || animating)
            return;
        animating = true;
        final View card = topCard;
        // Slides 500 px beyond the container's width and tilts 30 degrees over 250 ms; for a width
        // of 1080 the target is 1580 or -1580.
        card.animate().translationX(right ? getWidth() + 500 : -getWidth() - 500).rotation(right ? 30 : -30)
                .setDuration(250).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the listener runs, so the listener can start the next
                        // swipe.
                        animating = false;
                        // The top card was built from position 0, so item 0's model hears the
                        // side, with index 0.
                        CardModel.SwipeListener l = ((CardModel) adapter.getItem(0)).getSwipeListener();
                        if (l != null) {
                            if (right)
                                l.onSwipedRight(0);
                            else
                                l.onSwipedLeft(0);
                        }
                        removeView(card);
                        topCard = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
                        // Checks the adapter's count, not the views left, and does so after the
                        // swipe listener has run.
                        if (adapter.getCount() == 0 && itemClearListener != null)
                            itemClearListener.onItemClear();
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            downX = ev.getX();
        // Only moves wider than the touch slop are intercepted, so taps still reach the card's own
        // children.
        return touchEnable && topCard != null && !animating && ev.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnable || topCard == null || animating)
            return false;
        // dx is measured from downX, which is set either below on ACTION_DOWN or in
        // onInterceptTouchEvent when a child received the down.
        float dx = ev.getX() - downX;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                topCard.setTranslationX(dx);
                return true;
            // With a 900 px wide container, a release more than 300 px from downX dismisses the
            // card.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag past a third of the width swipes the card away; a shorter one puts it back.
                if (Math.abs(dx) > getWidth() / 3) {
                    // Touch stays off after a drag-dismiss until setTouchEnable(true) is called.
                    touchEnable = false;
                    dismiss(dx > 0);
                } else {
                    // Snaps back to 0 over 150 ms; animating stays false, so a new drag can start
                    // at once.
                    topCard.animate().translationX(0).setDuration(150);
                }
                return true;
        }
        return false;
    }
}
