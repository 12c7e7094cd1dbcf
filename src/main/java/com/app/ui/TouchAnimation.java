/*
 * Adds a press effect to a view: alpha 0.6 on touch down, back to 1 on up or cancel. It replaces
 * any touch listener already set on the view.
 */
package com.app.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸效果：按下时视图变暗，松开或取消时恢复。
 */
public class TouchAnimation {

	public static void addTouchDrak(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setAlpha(0.6f);
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					v.setAlpha(1f);
				// Returning false leaves the event unconsumed, so the view's own click handling
				// still runs.
				return false;
			}
		});
	}
}
