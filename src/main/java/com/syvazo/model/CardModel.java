/*
 * Holds the data for one swipeable card (title, description, image) along with optional per-card
 * swipe and dismiss hooks. setOnCardDismissedListener adapts a like/dislike listener to the
 * left/right SwipeListener the card stores. The hooks are exposed through getters for other code
 * to call.
 */
package com.syvazo.model;

import android.graphics.drawable.Drawable;

public class CardModel {
    private String title;
    private String description;
    private Drawable image;
    /**
     * Stays null until a listener is set, so callers of getSwipeListener must handle null.
     */
    private CardModel.SwipeListener swipeListener = null;
    private CardModel.DismissCallback dismissCallback = null;

    public CardModel(String title, String description, Drawable image) {
        this.title = title;
        this.description = description;
        this.image = image;
    }

    public CardModel() {
        // All three fields start null, and the image has no setter, so a card built this way never
        // gets an image.
        this(null, null, null);
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Drawable getImage() {
        return this.image;
    }

    public void setSwipeListener(CardModel.SwipeListener listener) {
        this.swipeListener = listener;
    }

    public CardModel.SwipeListener getSwipeListener() {
        return this.swipeListener;
    }

    public CardModel.DismissCallback getDismissCallback() {
        return this.dismissCallback;
    }

    /**
     * Registers l for this card's swipes: a left swipe calls onDislike(position), a right one
     * onLike(position).
     */
    public void setOnCardDismissedListener(final CardModel.OnCardDismissedListener l) {
        // Replaces any SwipeListener set earlier. Only one swipe listener is kept per card.
        setSwipeListener(new SwipeListener() {
            public void onSwipedLeft(int position) {
                l.onDislike(position);
            }

            public void onSwipedRight(int position) {
                l.onLike(position);
            }
        });
    }

    public interface OnCardDismissedListener {
        void a();

        void onDislike(int position);

        void onLike(int position);
    }

    public interface SwipeListener {
        void onSwipedLeft(int position);

        void onSwipedRight(int position);
    }

    public interface DismissCallback {
        void onDismissed();
    }
}
