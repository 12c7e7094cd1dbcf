/*
 * Crop view that draws its image through its own matrix. fitToFrame places a centred square frame
 * and scales the image to just cover it. One-finger drags and pinch zoom update the matrix, and
 * constrain shifts it back so no gap shows inside the frame. onDraw dims everything outside the
 * frame, and clip redraws the frame area into a new bitmap using the same matrix.
 */
package com.app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 裁剪用图片控件：中间一个正方形裁剪框，图片可拖动、双指缩放且始终盖满裁剪框；
 * clip() 返回裁剪框内的图片。
 */
public class ClipImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

	private static final float MAX_ZOOM = 4f;
	/**
	 * Upper limit on the side length of the bitmap clip returns.
	 */
	private static final int MAX_OUTPUT = 1024;

	private final Matrix matrix = new Matrix();
	private final RectF frame = new RectF();
	private final Paint maskPaint = new Paint();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Scale at which the image exactly covers the frame; pinch zoom keeps the scale between this
	 * and MAX_ZOOM times it.
	 */
	private float minScale = 1f;
	private float lastX, lastY;
	/**
	 * Pointer count of the previous event. A one-finger move pans only when the previous event
	 * also had one finger, so lastX and lastY belong to the same finger.
	 */
	private int lastPointerCount;

	public ClipImageView(Context context) {
		this(context, null);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type makes the view draw with setImageMatrix instead of fitting the image
		// itself.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, this);
		maskPaint.setColor(0xAA000000);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		fitToFrame();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitToFrame();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitToFrame();
	}

	/** 计算裁剪框，并让图片居中盖满裁剪框 */
	private void fitToFrame() {
		// matrix can be null when the superclass constructor calls the overridden
		// setImageDrawable, because this class's fields are not yet initialized then. A zero size
		// means layout has not happened yet, and onSizeChanged calls this again.
		if (matrix == null || getWidth() == 0 || getHeight() == 0) {
			return; // 构造中或尚未布局
		}
		float margin = 20 * getResources().getDisplayMetrics().density;
		// Side is the shorter view side minus a 20 dp margin on each end. At 1080×1920 and density
		// 3 the margin is 60 and the side is 960, so the frame spans 60..1020 across and 480..1440
		// down.
		float side = Math.min(getWidth(), getHeight()) - 2 * margin;
		frame.set((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2);
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// Taking the larger ratio makes the image cover the frame on both axes. A 2000×1000 image
		// in a 960 frame gives max(0.48, 0.96) = 0.96, so it shows 1920×960 and overflows left and
		// right.
		minScale = Math.max(frame.width() / dw, frame.height() / dh);
		matrix.setScale(minScale, minScale);
		matrix.postTranslate(frame.centerX() - dw * minScale / 2, frame.centerY() - dh * minScale / 2);
		setImageMatrix(matrix);
	}

	private float getScale() {
		float[] v = new float[9];
		matrix.getValues(v);
		// Only uniform scales and translations are applied, so the X scale entry stands for both
		// axes.
		return v[Matrix.MSCALE_X];
	}

	/** 平移到图片盖满裁剪框 */
	private void constrain() {
		Drawable d = getDrawable();
		// Maps the image bounds into view coordinates and shifts by any gap on each axis. The
		// scale never drops below minScale, so the image is at least frame-sized and only one side
		// per axis can show a gap.
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		float dx = 0, dy = 0;
		if (r.left > frame.left) {
			dx = frame.left - r.left;
		} else if (r.right < frame.right) {
			dx = frame.right - r.right;
		}
		if (r.top > frame.top) {
			dy = frame.top - r.top;
		} else if (r.bottom < frame.bottom) {
			dy = frame.bottom - r.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		int count = event.getPointerCount();
		float x = event.getX(), y = event.getY();
		int action = event.getActionMasked();
		// Panning needs one finger now and on the previous event and no pinch in progress, so
		// adding or lifting a finger causes no jump.
		if (action == MotionEvent.ACTION_MOVE && count == 1 && lastPointerCount == 1 && !scaleDetector.isInProgress()) {
			matrix.postTranslate(x - lastX, y - lastY);
			constrain();
		}
		lastX = x;
		lastY = y;
		// After a finger lifts, the count is forced to -1, so the next move only records its
		// position and panning resumes from the event after it.
		lastPointerCount = (action == MotionEvent.ACTION_POINTER_UP) ? count - 1 : count;
		if (action == MotionEvent.ACTION_POINTER_UP) {
			lastPointerCount = -1; // 剩下的手指下一次移动时重新取起点
		}
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scale = getScale();
		// The target scale is clamped to minScale..4×minScale and turned into a relative factor.
		// With minScale 0.96, scale 3.5 and factor 1.2, the product 4.2 is clamped to 3.84, so f ≈
		// 1.097.
		float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * detector.getScaleFactor()));
		float f = target / scale;
		// Scaling around the focus point keeps the spot between the fingers in place; constrain
		// then closes any gap left by zooming out.
		matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
		constrain();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (frame.isEmpty()) {
			return;
		}
		int w = getWidth(), h = getHeight();
		// Four rectangles above, below, left and right of the frame dim the outside without
		// covering the frame.
		canvas.drawRect(0, 0, w, frame.top, maskPaint);
		canvas.drawRect(0, frame.bottom, w, h, maskPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, maskPaint);
		canvas.drawRect(frame, borderPaint);
	}

	/** 裁剪框内的图片（按原图分辨率，边长最多 1024） */
	public Bitmap clip() {
		Drawable d = getDrawable();
		if (d == null || frame.isEmpty()) {
			return null;
		}
		// s maps view pixels to output pixels. 1/scale restores source resolution, capped so the
		// frame width is at most 1024. With a 960 frame at scale 0.96, 1/0.96 ≈ 1.04 is below
		// 1024/960 ≈ 1.07, so the output is 1000×1000.
		float s = Math.min(1f / getScale(), MAX_OUTPUT / frame.width());
		int outW = Math.max(1, Math.round(frame.width() * s));
		int outH = Math.max(1, Math.round(frame.height() * s));
		Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		// White fills any part of the frame the image does not cover.
		c.drawColor(Color.WHITE);
		// The canvas steps apply in reverse order. matrix places the drawable in view coordinates,
		// the translate moves the frame corner to 0,0, and the scale by s sets the output size.
		c.scale(s, s);
		c.translate(-frame.left, -frame.top);
		c.concat(matrix);
		d.draw(c);
		return out;
	}
}
