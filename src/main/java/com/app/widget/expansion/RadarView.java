/*
 * Draws four rings and, while scanning, a bright sweep turning around the centre. A Runnable
 * posted to the view's own queue advances the angle and redraws every 30 ms. setScan starts and
 * stops that loop, and the attach and detach callbacks pause and resume it so no tick stays queued
 * against a detached view.
 */
package com.app.widget.expansion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达扫描：同心圆加一道旋转的扫描光，setScan(true) 开始转动，setScan(false) 停止。
 */
public class RadarView extends View {

	private static final int FRAME_MS = 30;
	/**
	 * 4 degrees every 30 ms gives 90 frames per full turn, about 2.7 seconds.
	 */
	private static final float DEGREES_PER_FRAME = 4f;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float angle;
	private boolean scanning;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Ends the loop after setScan(false) even if one tick was already queued.
			if (!scanning) {
				return;
			}
			// The modulo keeps the angle in [0, 360), e.g. 358 + 4 becomes 2.
			angle = (angle + DEGREES_PER_FRAME) % 360;
			invalidate();
			postDelayed(this, FRAME_MS);
		}
	};

	public RadarView(Context context) {
		this(context, null);
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		ringPaint.setColor(0x66FFFFFF);
	}

	public void setScan(boolean scan) {
		// A repeated call with the same value changes nothing.
		if (scanning == scan) {
			return;
		}
		scanning = scan;
		// Clears any pending tick before posting a new one, so at most one chain runs.
		removeCallbacks(tick);
		if (scan) {
			post(tick);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilt on every size change so the gradient stays centred on the view. It runs from
		// transparent at 0° through a faint tint at 270° (0.75 of a turn) to bright just before
		// 360°, which gives the sweep its fading tail.
		sweepPaint.setShader(new SweepGradient(w / 2f, h / 2f, new int[] { Color.TRANSPARENT, 0x22FFFFFF, 0xAAFFFFFF },
				new float[] { 0f, 0.75f, 1f }));
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (scanning) {
			post(tick);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Inset by one stroke width so the outer ring is not cut at the view edge. The rings fall
		// at 1/4, 2/4, 3/4 and 4/4 of this radius.
		float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
		for (int i = 1; i <= 4; i++) {
			canvas.drawCircle(cx, cy, radius * i / 4, ringPaint);
		}
		if (scanning) {
			canvas.save();
			canvas.rotate(angle, cx, cy);
			canvas.drawCircle(cx, cy, radius, sweepPaint);
			canvas.restore();
		}
	}
}
