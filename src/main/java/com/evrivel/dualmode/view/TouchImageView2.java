/*
 * Draws the image through a Matrix. fitImage sets the scale that makes the whole drawable fit
 * centred, and gestures then post scaling or translation onto that same matrix. Zoom is measured
 * relative to the fit scale and clamped between 1 and mMaxZoom. After each change, fixTranslation
 * centres or pins the mapped image rectangle so no gap shows. The matrix is reset whenever the
 * drawable or the view size changes.
 */
package com.evrivel.dualmode.view;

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
 * 大图预览：图片先居中完整显示，可双指缩放、双击放大/还原、放大后拖动。
 * 放大后图片还能横向拖动时，外层 ViewPager 不翻页（见 canScrollHorizontally）。
 */
public class TouchImageView2 extends ImageView {

	private Matrix mMatrix = new Matrix();
	private float[] mValues = new float[9];
	/**
	 * Reused holder for the drawable's bounds mapped through the matrix; mapImageRect fills it.
	 */
	private RectF mRect = new RectF();
	private float mFitScale = 1f;	// 完整显示时的缩放比例
	private float mMaxZoom = 3f;	// 相对完整显示的最大倍数
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView2(Context context, AttributeSet attrs) {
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
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Negated because the scroll distances point opposite to the finger's movement.
				mMatrix.postTranslate(-distanceX, -distanceY);
				fixTranslation();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// 已放大则还原，否则放大两倍（不超过最大倍数）
				if (getZoom() > 1.01f) {
					fitImage();
				} else {
					zoomBy(Math.min(2f, mMaxZoom), e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		mMaxZoom = maxZoom;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Refits on every new drawable, discarding any zoom.
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 双指缩放时不让 ViewPager 抢走手势
		if (event.getPointerCount() > 1) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Consumes every event, so both detectors see the whole gesture from the first down.
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (!mapImageRect()) {
			return false;
		}
		if (direction < 0) {
			// The half-pixel tolerance absorbs float error, so an unzoomed image reports no scroll
			// and the pager can turn the page.
			return mRect.left < -0.5f;
		}
		return mRect.right > getWidth() + 0.5f;
	}

	/** 图片缩放到完整居中显示 */
	private void fitImage() {
		Drawable d = getDrawable();
		// 构造时父类可能先设置图片，此时字段尚未初始化
		if (mMatrix == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// For example, a 1080x1920 view and a 2000x1000 image give min(0.54, 1.92) = 0.54, which
		// makes the image 1080x540, shifted down 690 to centre it.
		mFitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		mMatrix.setScale(mFitScale, mFitScale);
		mMatrix.postTranslate((getWidth() - dw * mFitScale) / 2f, (getHeight() - dh * mFitScale) / 2f);
		setImageMatrix(mMatrix);
	}

	private float getZoom() {
		mMatrix.getValues(mValues);
		// 1 means fully fit, since the X scale is divided by the fit scale.
		return mValues[Matrix.MSCALE_X] / mFitScale;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float zoom = getZoom();
		// Clamps the result, not the factor: zoom 2.5 with factor 2 targets 3, so the factor
		// actually applied is 1.2.
		float target = Math.max(1f, Math.min(mMaxZoom, zoom * factor));
		factor = target / zoom;
		mMatrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
	}

	/** 图片小于视图的方向居中，大于视图的方向不留空白 */
	private void fixTranslation() {
		if (!mapImageRect()) {
			return;
		}
		mMatrix.postTranslate(offset(mRect.left, mRect.right, getWidth()), offset(mRect.top, mRect.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private float offset(float start, float end, int size) {
		if (end - start <= size) {
			// Smaller than the view, so centre it; for example, a 500-wide image in 1080 starting
			// at 100 shifts by 190.
			return (size - (end - start)) / 2f - start;
		}
		// Larger than the view, so pull any gap at the start or end back to the edge.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	private boolean mapImageRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(mRect);
		return true;
	}
}
