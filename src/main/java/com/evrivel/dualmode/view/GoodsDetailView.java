/*
 * Stacks the two goods-detail pages in one vertical ScrollView and snaps between them when a touch
 * lifts. initView binds both pages and passes itself to the second so its inner views can steer
 * interception; setViewData then hands the same JSON to each. onLayout records the page and
 * viewport heights, and onTouchEvent uses them on ACTION_UP, tracking the current page in
 * ispageOne.
 */
package com.evrivel.dualmode.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.bravovex.R;

import com.alibaba.fastjson.JSONObject;

/**
 * 商品详情页
 * 包含view one view two
 */
public class GoodsDetailView extends ScrollView {
	private GoodsDetailFirstView mDetailFirstView;
	private GoodsDetailSecondView mDetailSecondView;
	private Activity mActivity;

	private boolean ispageOne = true;/*True 代表在第一页 False代表不再第一页*/
	/**
	 * Viewport height, taken at the first layout that measures non-zero and then kept; it sizes
	 * the second page.
	 */
	private int mHeight;
	private int pageOneHeight;

	public GoodsDetailFirstView getDetailFirstView() {
		return mDetailFirstView;
	}

	public GoodsDetailSecondView getDetailSecondView() {
		return mDetailSecondView;
	}


	public GoodsDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public GoodsDetailView(Context context) {
		this(context, null);
	}

	/**
	 * Casts the context, so this view must be created with an Activity; the one-argument
	 * constructor also passes through here.
	 */
	public GoodsDetailView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.mActivity = (Activity) context;
	}

	public void initView() {
		mDetailFirstView = findViewById(R.id.first_view);
		mDetailFirstView.init() ;
		mDetailSecondView = findViewById(R.id.second_view);
		mDetailSecondView.init(this) ;
	}

	public void setViewData(JSONObject resultObj){
		mDetailFirstView.setData(resultObj);
		mDetailSecondView.setData(resultObj);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Page one is the first child of the content container. initView must have run before
		// layout because the page fields are used here.
		ViewGroup pView = (ViewGroup) getChildAt(0);
		pageOneHeight = pView.getChildAt(0).getMeasuredHeight();
		if (mHeight == 0) {
			mHeight = getMeasuredHeight();
		}
		mDetailFirstView.setContentHeight(mHeight) ;
		mDetailSecondView.getLayoutParams().height = mHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean res = true;
		int action = ev.getAction();
		// With mHeight 1000 and pageOneHeight 2500: on page one, lifting at 1750 or more snaps to
		// page two, and lifting at 1500–1749 snaps back to 1500. On page two, lifting at 2250 or
		// less returns to 0. ACTION_UP never reaches super, so no fling starts.
		if (action == MotionEvent.ACTION_UP) {
			int scrollY = getScrollY();
			int creteria = mHeight / 4;
			if (ispageOne) {
				int detalY = pageOneHeight - mHeight;
				if (scrollY >= detalY + creteria) {
					this.smoothScrollTo(0, pageOneHeight);
					ispageOne = false;
				} else if (scrollY >= detalY) {
					this.smoothScrollTo(0, detalY);
				}
			} else {
				int scrollpadding = pageOneHeight - scrollY;
				if (scrollpadding >= creteria) {
					this.smoothScrollTo(0, 0);
					ispageOne = true;
				} else {
					this.smoothScrollTo(0, pageOneHeight);
				}
			}
		} else {
			res = super.onTouchEvent(ev);
		}
		return res;
	}

}
