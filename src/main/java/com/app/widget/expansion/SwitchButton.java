/*
 * A two-state CompoundButton drawn by hand as a rounded track with a white knob. CompoundButton
 * keeps the checked state and flips it on click, and onDraw reads that state on every draw.
 */
package com.app.widget.expansion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点一下在开 / 关之间切换，开时滑块在右、底色为绿色。
 */
public class SwitchButton extends CompoundButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		// Removes the default check mark and background so only the custom drawing shows.
		setButtonDrawable(null);
		setBackgroundDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52 × 30 dp unless the parent fixes or caps the size, since resolveSize honours
		// the measure specs.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		float inset = h / 10;
		track.set(0, 0, w, h);
		paint.setColor(isChecked() ? 0xFF4CD964 : 0xFFDDDDDD);
		canvas.drawRoundRect(track, h / 2, h / 2, paint);
		// At a height of 30 px the inset is 3, so the knob radius is 12 inside a track whose
		// rounded ends have radius 15.
		float r = h / 2 - inset;
		// When checked, the knob centre sits one half-height from the right end, e.g. 37 in a 52
		// px wide track. When unchecked it sits one half-height from the left end, at 15.
		float cx = isChecked() ? w - h / 2 : h / 2;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, h / 2, r, paint);
	}
}
