/*
 * An ImageView drawn inside a circle with a ring around it. onDraw clips the canvas to a circle,
 * lets ImageView draw the picture, then strokes the ring on top.
 */
package com.app.widget.expansion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片裁成圆形显示，外加一圈边框。
 */
public class CircleImageView extends ImageView {

	private final Path circle = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		// The ring is 2 dp wide, e.g. 4 px at density 2.
		borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		borderPaint.setColor(Color.WHITE);
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		float border = borderPaint.getStrokeWidth();
		circle.reset();
		// The path sits half a stroke inside the edge because a stroke is centred on its path. In
		// a 100 × 80 px view with a 4 px ring the radius is 40 − 2 = 38, and the ring's outer edge
		// lands exactly at 40.
		circle.addCircle(cx, cy, radius - border / 2, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
		// Drawn after restore so the clip does not cut the ring.
		canvas.drawCircle(cx, cy, radius - border / 2, borderPaint);
	}
}
