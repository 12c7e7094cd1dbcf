/*
 * Supplies the views for a stack of swipeable cards from a list of CardModels, serving the list's
 * last element as position 0. Each card is wrapped in FrameLayouts that get padding and a small
 * random tilt animation. Subclasses supply the inner content through createCardView. The adapter
 * keeps a short list of recently produced wrappers and animates the oldest back to zero rotation
 * as new ones arrive. A PositionListener is told each position that getView serves.
 */
package com.syvazo.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.syvazo.Resources;
import com.syvazo.model.CardModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

public abstract class CardStackAdapter extends BaseCardStackAdapter {
    private final Context context;
    private final Object lock = new Object();
    private LinkedList<CardModel> cards;
    /**
     * Recently returned wrappers, oldest first, that may still carry a tilt.
     */
    private ArrayList<FrameLayout> cardViews = new ArrayList<>();
    private PositionListener positionListener = null;
    /**
     * Counts trims of cardViews.
     */
    private int removedCount = 0;

    public CardStackAdapter(Context context) {
        this.context = context;
        this.cards = new LinkedList<>();
    }

    public CardStackAdapter(Context context, LinkedList<CardModel> items) {
        this.context = context;
        this.cards = new LinkedList<>(items);
    }

    public LinkedList<CardModel> getCards() {
        return this.cards;
    }

    @Override
    @SuppressLint({"NewApi"})
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView must be a wrapper this method built earlier, with the same
        // shouldWrapCards nesting. Otherwise the casts and the getChildAt(0) lookups fail.
        FrameLayout wrapper = (FrameLayout) convertView;
        if (wrapper == null) {
            wrapper = new FrameLayout(this.context);
            FrameLayout innerWrapper;
            if (this.shouldWrapCards()) {
                innerWrapper = new FrameLayout(this.context);
                innerWrapper.setBackgroundColor(this.context.getResources().getColor(Resources.DrawableRes.card_bg));
                wrapper.addView(innerWrapper);
            } else {
                innerWrapper = wrapper;
            }

            // Passing null as the reuse view tells createCardView to build a fresh card view.
            View cardView = this.createCardView(position, this.getCardAt(position), null, parent);
            innerWrapper.addView(cardView);
        } else {
            FrameLayout innerWrapper;
            if (this.shouldWrapCards()) {
                innerWrapper = (FrameLayout) wrapper.getChildAt(0);
            } else {
                innerWrapper = wrapper;
            }

            View cardView = innerWrapper.getChildAt(0);
            View convertedCardView = this.createCardView(position, this.getCardAt(position), cardView, parent);
            // A subclass may return a new view instead of rebinding the old one; in that case it
            // is swapped into the wrapper.
            if (convertedCardView != cardView) {
                innerWrapper.removeView(cardView);
                innerWrapper.addView(convertedCardView);
            }
        }

        wrapper.setPadding(50, 100, 50, 120);
        this.animateTilt(wrapper);
        this.cardViews.add(wrapper);
        // Keep at most two tracked card views, resetting the oldest one
        if (this.cardViews.size() > 2) {
            FrameLayout oldestView = this.cardViews.get(0);
            if (oldestView == null) {
                // An empty slot ends the call here, leaving the list untrimmed and skipping the
                // position listener.
                return wrapper;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.restoreView(oldestView);
            }

            this.cardViews.remove(0);
            ++this.removedCount;
        } else if (this.removedCount > 5) {
            // Restores and removes tracked views in a single forward pass over the list.
            this.removedCount = 0;

            for (int i = 0; i < this.cardViews.size(); ++i) {
                this.restoreView(this.cardViews.get(i));
                this.cardViews.remove(i);
            }
        }

        if (this.positionListener != null) {
            this.positionListener.onPositionChanged(position);
        }

        return wrapper;
    }

    @SuppressLint({"NewApi"})
    public void animateTilt(View view) {
        Random random = new Random();
        // Uniform offset in [-5, 5) degrees.
        float degree = (float) (Math.random() * 10.0D - 5.0D);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The Gaussian term converts g·π/100 radians to degrees, which is g·1.8°. For example,
            // g = 1 with a uniform offset of 2 gives a rotation of about 3.8°. Translations reset
            // to 0, and the pivot is the view's centre, measured at call time.
            ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("translationX", 0.0F), PropertyValuesHolder.ofFloat("translationY", 0.0F), PropertyValuesHolder.ofFloat("rotation", (float) Math.toDegrees(random.nextGaussian() * Math.PI / 100.0D) + degree), PropertyValuesHolder.ofFloat("pivotX", view.getWidth() / 2.0F), PropertyValuesHolder.ofFloat("pivotY", view.getHeight() / 2.0F)).setDuration(150L);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.start();
        }

    }

    @SuppressLint({"NewApi"})
    public void restoreView(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Same 150 ms animation as animateTilt, but with rotation 0, so a tilted card returns
            // to straight.
            ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("translationX", 0.0F), PropertyValuesHolder.ofFloat("translationY", 0.0F), PropertyValuesHolder.ofFloat("rotation", 0.0F), PropertyValuesHolder.ofFloat("pivotX", view.getWidth() / 2.0F), PropertyValuesHolder.ofFloat("pivotY", view.getHeight() / 2.0F)).setDuration(150L);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.start();
            Log.e("CardStackAdater", "restoreView");
        }

    }

    /**
     * Subclasses can return false to put the card view directly into the outer wrapper, with no
     * background layer.
     */
    public boolean shouldWrapCards() {
        return true;
    }

    @Override
    public Object getItem(int position) {
        return this.getCardAt(position);
    }

    // Cards are returned from the end of the list
    public CardModel getCardAt(int position) {
        synchronized (this.lock) {
            // Reverses the index: with 3 cards, position 0 returns element 2 and position 2
            // returns element 0.
            return this.cards.get(this.cards.size() - 1 - position);
        }
    }

    @Override
    public int getCount() {
        return this.cards.size();
    }

    @Override
    public long getItemId(int position) {
        // CardModel does not override hashCode, so ids follow object identity rather than card
        // contents.
        return this.getItem(position).hashCode();
    }

    protected abstract View createCardView(int i, CardModel cardModel, View view, ViewGroup viewGroup);

    public Context getContext() {
        return this.context;
    }

    public interface PositionListener {
        void onPositionChanged(int i);
    }
}
