/*
 * Full-screen pager with a row of page dots pinned to the bottom centre. setNavigationLastView and
 * setMarkResId take effect only if called before loadData. loadData makes one centre-cropped
 * ImageView per resource, appends the last view if one is set, creates one dot per page with the
 * first dot selected, and installs a new MyPagerAdapter. The page listener then keeps only the
 * current page's dot selected.
 */
package cn.bravovex.splash;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrivel.dualmode.adapter.list.MyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：每张图片一页，最后一页为 setNavigationLastView 给出的视图；底部圆点指示当前页（选中状态）
 */
public class ImageBrowseView extends FrameLayout {

	private Context mContext;
	private ViewPager mViewPager;
	private LinearLayout mMarkLL;
	private View mLastView;
	private int mMarkResId;
	/**
	 * Pages in pager order; each loadData rebuilds this list from scratch, and clearSpace reads
	 * it.
	 */
	private List<View> mViewList = new ArrayList<View>();

	public ImageBrowseView(Context context) {
		super(context);
		mContext = context;
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMarkLL = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// dp converts to pixels, so at density 3.0 the 24dp margin is 72px.
		lp.bottomMargin = dp(24);
		addView(mMarkLL, lp);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < mMarkLL.getChildCount(); i++) {
					// Dot i matches page i because loadData adds one dot per mViewList entry, in
					// the same order.
					mMarkLL.getChildAt(i).setSelected(i == position);
				}
			}
		});
	}

	private int dp(int value) {
		// The result is truncated; for example, 4dp at density 1.5 gives 6px.
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	/** 图片之后的最后一页 */
	public void setNavigationLastView(View view) {
		mLastView = view;
	}

	/** 页码圆点图片，选中状态表示当前页 */
	public void setMarkResId(int resId) {
		mMarkResId = resId;
	}

	/**
	 * @param tag 引导页标记（引导页只用 "1"）
	 * @param resIds 每张图片一页，按顺序
	 * @param loop 引导页传 false：翻到最后一页为止，不循环
	 */
	public void loadData(String tag, int[] resIds, boolean loop) {
		mViewList.clear();
		for (int resId : resIds) {
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(resId);
			mViewList.add(image);
		}
		// For example, 3 images plus a last view give 4 pages and 4 dots; with no last view there
		// are only the images.
		if (mLastView != null) {
			mViewList.add(mLastView);
		}
		mMarkLL.removeAllViews();
		for (int i = 0; i < mViewList.size(); i++) {
			ImageView mark = new ImageView(mContext);
			mark.setImageResource(mMarkResId);
			mark.setPadding(dp(4), 0, dp(4), 0);
			mark.setSelected(i == 0);
			mMarkLL.addView(mark);
		}
		mViewPager.setAdapter(new MyPagerAdapter(mViewList));
	}

	/** 退出前释放引导图片 */
	public void clearSpace() {
		for (View view : mViewList) {
			// Only image pages are cleared; a last view that is not an ImageView is left as it is.
			if (view instanceof ImageView) {
				((ImageView) view).setImageDrawable(null);
			}
		}
	}
}
