/*
 * A TextView whose new text slides up from below while fading in. This happens each time setText
 * gives it a different, non-empty value while it is laid out and on screen.
 */
package com.app.widget.expansion;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * 滚动横幅文字：每次换成新文字时，新文字从下方滚入。
 */
public class AutoTextView extends TextView {

	private static final long DURATION = 400;

	public AutoTextView(Context context) {
		super(context);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Read before super.setText so the old and new text can be compared.
		CharSequence old = getText();
		super.setText(text, type);
		// 已显示在界面上且文字有变化时才滚动
		if (getHeight() > 0 && isShown() && !TextUtils.isEmpty(text) && !TextUtils.equals(old, text)) {
			AnimationSet set = new AnimationSet(true);
			// Starts one full view height lower and rises into place over 400 ms while alpha goes
			// from 0 to 1. For a 40 px tall view it starts 40 px down.
			set.addAnimation(new TranslateAnimation(0, 0, getHeight(), 0));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.setDuration(DURATION);
			startAnimation(set);
		}
	}
}
