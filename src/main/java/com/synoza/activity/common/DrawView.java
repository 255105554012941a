package com.synoza.activity.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.synoza.JniBitmapHolder;

/**
 * Shows the image fitted into the view with four draggable corners marking the page to crop.
 * Corners are kept in image coordinates (top-left, top-right, bottom-right, bottom-left as x,y
 * pairs, the whole image being (0,0) to (imageWidth,imageHeight)) and mapped to the view only
 * for drawing and touches.
 */
public class DrawView extends View {
	private final int imageWidth;
	private final int imageHeight;
	private final int scaleRatio;
	private final int[] points = new int[8];
	private Bitmap bitmap;
	// Index of the dragged corner, -1 when none
	private int activeCorner = -1;
	private final float handleRadius;
	private final float touchRadius;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF imageRect = new RectF();
	private final Path path = new Path();

	public DrawView(Context context, int imageWidth, int imageHeight, int scaleRatio) {
		super(context);
		this.imageWidth = Math.max(1, imageWidth);
		this.imageHeight = Math.max(1, imageHeight);
		this.scaleRatio = scaleRatio;
		float density = context.getResources().getDisplayMetrics().density;
		handleRadius = 12 * density;
		touchRadius = 40 * density;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2 * density);
		linePaint.setColor(0xFF33B5E5);
		handlePaint.setColor(0x6633B5E5);
		selectAllImage();
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	/**
	 * Uses the 8 detected ints as corners; anything else selects the whole image.
	 */
	public void setDetectedPoints(int[] detected) {
		if (detected == null || detected.length != 8) {
			selectAllImage();
			return;
		}
		for (int i = 0; i < 8; i += 2) {
			points[i] = clamp(detected[i], imageWidth);
			points[i + 1] = clamp(detected[i + 1], imageHeight);
		}
		invalidate();
	}

	public void selectAllImage() {
		int[] all = {0, 0, imageWidth, 0, imageWidth, imageHeight, 0, imageHeight};
		System.arraycopy(all, 0, points, 0, 8);
		invalidate();
	}

	public int[] getPoints() {
		return points.clone();
	}

	/**
	 * Crops the shared image to the corners, straightening the page. Runs on a worker thread.
	 */
	public void cropImageNDK() {
		JniBitmapHolder holder = ImageManagerJNI.originalImage;
		if (holder == null) {
			return;
		}
		int[] p = new int[8];
		for (int i = 0; i < 8; i++) {
			p[i] = points[i] * scaleRatio;
		}
		holder.cropImage(p);
	}

	private static int clamp(int v, int max) {
		return Math.max(0, Math.min(max, v));
	}

	// Fits the image into the view, centred; returns the image-to-view scale
	private float fit() {
		float s = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
		if (s <= 0) {
			imageRect.set(0, 0, imageWidth, imageHeight);
			return 1;
		}
		float left = (getWidth() - imageWidth * s) / 2, top = (getHeight() - imageHeight * s) / 2;
		imageRect.set(left, top, left + imageWidth * s, top + imageHeight * s);
		return s;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float s = fit();
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
		}
		path.reset();
		for (int i = 0; i < 4; i++) {
			float x = imageRect.left + points[2 * i] * s, y = imageRect.top + points[2 * i + 1] * s;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		path.close();
		canvas.drawPath(path, linePaint);
		for (int i = 0; i < 4; i++) {
			float x = imageRect.left + points[2 * i] * s, y = imageRect.top + points[2 * i + 1] * s;
			canvas.drawCircle(x, y, i == activeCorner ? handleRadius * 1.5f : handleRadius, handlePaint);
			canvas.drawCircle(x, y, i == activeCorner ? handleRadius * 1.5f : handleRadius, linePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float s = fit();
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Nearest corner within the touch radius
			activeCorner = -1;
			float best = touchRadius * touchRadius;
			for (int i = 0; i < 4; i++) {
				float dx = imageRect.left + points[2 * i] * s - x;
				float dy = imageRect.top + points[2 * i + 1] * s - y;
				if (dx * dx + dy * dy <= best) {
					best = dx * dx + dy * dy;
					activeCorner = i;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (activeCorner >= 0) {
				points[2 * activeCorner] = clamp(Math.round((x - imageRect.left) / s), imageWidth);
				points[2 * activeCorner + 1] = clamp(Math.round((y - imageRect.top) / s), imageHeight);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			activeCorner = -1;
			break;
		default:
			return true;
		}
		invalidate();
		return true;
	}
}
