/*
 * Pull-to-zoom works by resizing the header image's layout height. While the list is at its top,
 * downward moves grow the image at half the finger's speed, up to twice its recorded height, and
 * upward moves shrink it first. Once zooming starts, the list gets a cancel and later moves bypass
 * it; on release the height animates back.
 */
package com.evrivel.dualmode.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * 头部图片可下拉放大的 ListView：列表在顶部时继续下拉，头部图片变高（centerCrop 即为放大），松手后弹回原高度。
 */
public class ZoomListView extends ListView {

	private ImageView mImageView;
	// 图片原始高度
	private int mImageViewHeight;
	/**
	 * -1 means there is no previous Y, so the first move sets a baseline.
	 */
	private float mLastY = -1;
	// 本次手势是否在放大图片（此时列表自身不处理触摸）
	private boolean mZooming;

	public ZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 须在图片完成布局后调用，此时记下的高度即原始高度
	 */
	public void setParallaxImageView(ImageView imageView) {
		mImageView = imageView;
		mImageViewHeight = imageView.getHeight();
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without an image or a laid-out height, touches go straight to ListView.
		if (mImageView == null || mImageViewHeight <= 0) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mZooming = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Reads the height being set, since the laid-out height lags behind requestLayout.
			int height = mImageView.getLayoutParams().height > 0 ? mImageView.getLayoutParams().height
					: mImageView.getHeight();
			boolean atTop = getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
			// 在顶部下拉放大，已放大时上推先缩回
			if (atTop && (deltaY > 0 || height > mImageViewHeight)) {
				int newHeight = (int) (height + deltaY / 2);
				// Half the drag, clamped: an original height of 400 and a 60px pull give 430; the
				// result never goes below 400 or above 800.
				newHeight = Math.max(mImageViewHeight, Math.min(newHeight, mImageViewHeight * 2));
				setImageHeight(newHeight);
				if (newHeight > mImageViewHeight) {
					if (!mZooming) {
						// 列表取消本次点按/长按，之后的移动只用来放大
						mZooming = true;
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					// Consumed, so the list does not scroll while the image grows.
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			springBack();
			if (mZooming) {
				mZooming = false;
				// The release is consumed too, so no click fires after a zoom.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setImageHeight(int height) {
		mImageView.getLayoutParams().height = height;
		mImageView.requestLayout();
	}

	// 松手后弹回原高度
	private void springBack() {
		int height = mImageView.getLayoutParams().height;
		if (height <= mImageViewHeight) {
			return;
		}
		ValueAnimator animator = ValueAnimator.ofInt(height, mImageViewHeight);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setImageHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}
}
