/*
 * Home-page ad slot 4 carousel: MyGoodDetailGallery does the paging, loading, dots and auto-play;
 * this subclass only adapts clicks to its own listener type.
 */
package com.evrivel.dualmode.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页广告位4的横向轮播：自动轮播，圆点指示当前图片，点击回调图片序号（从0开始）。
 * 轮播、加载和计时都在 MyGoodDetailGallery 中；每次刷新再调 start 会重建图片、圆点和计时。
 */
public class MyAds4Gallery extends MyGoodDetailGallery {

	public interface MyOnAds4ItemClickListener {
		void onAds4ItemClick(int curIndex);
	}

	public MyAds4Gallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Passes the zero-based index through unchanged; listener must be non-null, since the wrapper
	 * calls it directly.
	 */
	public void setListener(final MyOnAds4ItemClickListener listener) {
		super.setListener(new MyGoodDetailGallery.MyOnItemClickListener() {
			@Override
			public void onAdItemClick(int curIndex) {
				listener.onAds4ItemClick(curIndex);
			}
		});
	}
}
