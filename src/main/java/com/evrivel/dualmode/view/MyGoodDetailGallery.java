/*
 * Pages through image URLs in a ViewPager, loads each one with Universal Image Loader and reports
 * clicks as zero-based image indexes. Each start call stores the URLs, rebuilds the dots or count
 * text, makes a new adapter, jumps to the middle page and restarts the timer. With two or more
 * images the adapter multiplies the page count by LOOP, and the page listener maps positions back
 * by modulo. Auto-play is a Handler runnable that reposts itself; start cancels it, and so do a
 * touch down and detaching from the window.
 */
package com.evrivel.dualmode.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 图片轮播：循环显示一组网络图片，可自动播放，点击回调图片序号（从0开始）。
 * 商品详情用 "当前/总数" 文字指示；首页广告（MyAdGallery、MyAds3Gallery、MyAds4Gallery）继承本类，用圆点指示。
 * 每次 start 都重建图片、指示和自动播放计时。
 */
public class MyGoodDetailGallery extends ViewPager {

	/** 多于一张图时，页数是图片数的 LOOP 倍，从中间开始，停在两端附近时跳回中间的同一张，看起来无限循环 */
	private static final int LOOP = 100;

	private Context mContext;
	/**
	 * Starts empty so the page listener and adapter can read its length before any start call.
	 */
	private String[] mUrls = new String[0];
	private int mInterval;
	private boolean mAutoPlay = true;
	private boolean mSameSize;
	private MyOnItemClickListener mListener;
	private ImageLoadingListener mImageListener;
	private DisplayImageOptions mOptions;
	private TextView mCurIndexTv, mCountTv;
	private LinearLayout mPointLL;
	private int mFocusedDotRes, mNormalDotRes;
	private Handler mHandler = new Handler();

	/**
	 * Advances one page with animation, then reposts itself, so it keeps ticking every mInterval
	 * until it is removed from mHandler.
	 */
	private Runnable mPlayTask = new Runnable() {
		@Override
		public void run() {
			setCurrentItem(getCurrentItem() + 1, true);
			mHandler.postDelayed(this, mInterval);
		}
	};

	public interface MyOnItemClickListener {
		void onAdItemClick(int curIndex);
	}

	public MyGoodDetailGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOptions = ImageLoaderUtils.getDefaultOptions();
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Maps the looped page back to an image index; for example, with 3 images page 151
				// gives index 1.
				showIndex(position % mUrls.length);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				int count = mUrls.length;
				int cur = getCurrentItem();
				// Recenters once a swipe settles near either end. With 3 images (300 pages),
				// landing on page 2 jumps without animation to 152, and landing on 298 jumps to
				// 151, so the same image stays in view.
				if (state == SCROLL_STATE_IDLE && count > 1 && (cur < count || cur >= count * (LOOP - 1))) {
					setCurrentItem(count * LOOP / 2 + cur % count, false);
				}
			}
		});
	}

	public void setAutoPlay(boolean autoPlay) {
		mAutoPlay = autoPlay;
		startPlay();
	}

	/**
	 * true：高度等于宽度（商品图为正方形）；否则高度为宽度的一半（首页广告图宽高比 2:1）
	 */
	public void setSameSize(boolean sameSize) {
		mSameSize = sameSize;
		requestLayout();
	}

	public void setListener(MyOnItemClickListener listener) {
		mListener = listener;
	}

	/** 之后加载的每张图片都回调此监听 */
	public void setImageListener(ImageLoadingListener imageListener) {
		mImageListener = imageListener;
	}

	/**
	 * @param urls 图片地址，为 null 时不显示图片
	 * @param curIndexView 显示当前是第几张（从1开始）
	 * @param countView 显示图片总数
	 */
	public void start(Context context, String[] urls, int intervalMs, TextView curIndexView, TextView countView) {
		mCurIndexTv = curIndexView;
		mCountTv = countView;
		play(context, urls, intervalMs);
	}

	/**
	 * 首页广告用：pointLL 中每张图一个圆点，当前图为 focusedDotRes，其余为 normalDotRes。
	 */
	public void start(Context context, String[] urls, int intervalMs, LinearLayout pointLL, int focusedDotRes, int normalDotRes) {
		mPointLL = pointLL;
		mFocusedDotRes = focusedDotRes;
		mNormalDotRes = normalDotRes;
		play(context, urls, intervalMs);
	}

	private void play(Context context, String[] urls, int intervalMs) {
		mContext = context;
		// A null list becomes an empty array, so the adapter shows no pages and every length check
		// stays valid.
		mUrls = urls == null ? new String[0] : urls;
		mInterval = intervalMs;
		mHandler.removeCallbacks(mPlayTask);
		if (mPointLL != null) {
			mPointLL.removeAllViews();
			// 4dp in pixels; at density 2.0 each dot gets 8px on both sides.
			int margin = (int) (4 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < mUrls.length; i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(margin, 0, margin, 0);
				mPointLL.addView(new ImageView(mContext), lp);
			}
		}
		if (mCountTv != null) {
			mCountTv.setText(String.valueOf(mUrls.length));
		}
		// A fresh adapter on each call, so the page count follows the new URL list.
		setAdapter(new GalleryAdapter());
		if (mUrls.length > 1) {
			// Starts in the middle of the range; for example, 5 images give 500 pages and item
			// 250, which is image 0.
			setCurrentItem(mUrls.length * LOOP / 2, false);
		}
		showIndex(0);
		startPlay();
	}

	private void showIndex(int index) {
		if (mCurIndexTv != null) {
			// Shown one-based, and 0 when there are no images.
			mCurIndexTv.setText(String.valueOf(mUrls.length == 0 ? 0 : index + 1));
		}
		if (mPointLL != null) {
			for (int i = 0; i < mPointLL.getChildCount(); i++) {
				((ImageView) mPointLL.getChildAt(i)).setImageResource(i == index ? mFocusedDotRes : mNormalDotRes);
			}
		}
	}

	private void startPlay() {
		mHandler.removeCallbacks(mPlayTask);
		// Nothing is scheduled for zero or one image, or when auto-play is off; the first advance
		// waits a full interval.
		if (mAutoPlay && mUrls.length > 1) {
			mHandler.postDelayed(mPlayTask, mInterval);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Width decides height: 1080px wide gives 1080 when square or 540 otherwise, forced with
		// EXACTLY whatever the parent asked for.
		int height = mSameSize ? width : width / 2;
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	// 手指按住时暂停自动播放，松开后重新计时
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mHandler.removeCallbacks(mPlayTask);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			startPlay();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-reposting task once the view leaves the window.
		mHandler.removeCallbacks(mPlayTask);
		super.onDetachedFromWindow();
	}

	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Zero or one image yields that many pages, with no looping.
			return mUrls.length > 1 ? mUrls.length * LOOP : mUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Captured as the image index, so clicks report the image rather than the looped page.
			final int index = position % mUrls.length;
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onAdItemClick(index);
				}
			});
			// Loading is asynchronous, through the shared ImageLoader with the default options and
			// any listener set by setImageListener.
			ImageLoader.getInstance().displayImage(mUrls[index], image, mOptions, mImageListener);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
