/*
 * Image view drawn through a matrix made of two parts: mBaseMatrix fits the drawable centered in
 * the view, and mZoomMatrix holds the user's zoom and pan on top of it. Pinch and double tap
 * change the zoom through zoomBy, dragging pans only while zoomed, and a confirmed single tap goes
 * to the listener. A new drawable or a new view size resets everything through fit, and apply
 * combines both matrices after every change.
 */
package com.calbedor.app;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片居中适应控件，双指缩放、双击放大/复原，放大后可拖动；单击通过 OnImageTouchedListener 通知。
 */
public class ZoomableImageView extends ImageView {
	public interface OnImageTouchedListener {
		void onImageTouched();
	}

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mZoomMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * Total zoom relative to the fitted size, kept between 1 and MAX_SCALE.
	 */
	private float mScale = 1f;
	private OnImageTouchedListener mListener;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type is needed for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector go on to report taps, double taps and
				// scrolls.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null) {
					mListener.onImageTouched();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap toggles the zoom. At scale 1 the factor is 2 / 1 = 2. At any zoom
				// above 1, such as 3, the factor is 1 / 3, which returns the image to the fitted
				// size.
				zoomBy((mScale > 1f ? 1f : DOUBLE_TAP_SCALE) / mScale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mScale > 1f) {
					// The scroll distances are negated so the image follows the finger.
					mZoomMatrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}
		});
	}

	public void setOnImageTouchedListener(OnImageTouchedListener listener) {
		mListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// 放大时自己处理拖动，不让外层（如 ViewPager）翻页
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
		}
		return true;
	}

	/** 复原为居中适应控件的大小 */
	private void fit() {
		if (mBaseMatrix == null) {
			return; // ImageView 的构造函数设置图片时本类的字段尚未初始化
		}
		Drawable d = getDrawable();
		mScale = 1f;
		mZoomMatrix.reset();
		mBaseMatrix.reset();
		// Without a drawable, or before layout has given the view a size, the base matrix stays
		// the identity.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/** 以 (x, y) 为中心缩放，总倍数限制在 1 到 MAX_SCALE 之间 */
	private void zoomBy(float factor, float x, float y) {
		// Clamps the new total. At scale 3, a factor of 2 gives 6, which is clamped to 4, so the
		// step applied is 4 / 3.
		float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		mZoomMatrix.postScale(target / mScale, target / mScale, x, y);
		mScale = target;
		// Back at scale 1 the zoom matrix is cleared, which removes any pan and rounding drift and
		// centers the image again.
		if (mScale == 1f) {
			mZoomMatrix.reset();
		}
		apply();
	}

	private void apply() {
		// Base first, zoom after, so zoom and pan act in view coordinates on the already fitted
		// image.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mZoomMatrix);
		setImageMatrix(mDrawMatrix);
	}
}
