/*
 * Outer ScrollView that stacks the first and second detail pages and snaps between them when a
 * drag ends. initView() must run before any data or layout pass, because setViewData and onLayout
 * use both page views it finds. setViewData fills the first page and either fills the second or
 * hides it when there is no description. onLayout records the first page's height and the viewport
 * height, passing the viewport height to both pages. On release, onTouchEvent uses these two
 * heights to scroll either to the start of the second page or back to the top.
 */
package com.evrivel.dualmode.view.creditshop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.bravovex.R;

import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.util.StringUtils;

public class CreditsGoodsDetailView extends ScrollView{
	private int pageOneHeight;
	/**
	 * Tracks which page the last snap settled on; only the ACTION_UP branch changes it.
	 */
	private boolean ispageOne = true;

	public CreditsGoodsDetailView(final Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private int mHeight;
	private CreditsGoodsDetailFirstView mDetailFirstView;
	private CreditsGoodsDetailSecondView mDetailSecondView;

	public CreditsGoodsDetailFirstView getDetailFirstView() {
		return this.mDetailFirstView;
	}
	
	public CreditsGoodsDetailSecondView getDetailSecondView(){
		return mDetailSecondView;
	}
	
	public CreditsGoodsDetailView(Context context) {
		this(context, null);
	}

	public CreditsGoodsDetailView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void initView(){
		mDetailFirstView = findViewById(R.id.first_view);
		mDetailFirstView.init();

		mDetailSecondView = findViewById(R.id.second_view);
		mDetailSecondView.init(this);
	}
	
	public void setViewData(JSONObject resultObj){
		mDetailFirstView.setData(resultObj);

		JSONObject jobj = resultObj.getJSONObject("data");
		JSONObject infoObj = jobj.getJSONObject("info");
		String detail_str = "" + infoObj.getString("description");
		if(StringUtils.isEmpty(detail_str)){
			mDetailSecondView.setVisibility(View.GONE);
		}else{
			mDetailSecondView.setData(resultObj);
		}
	}
	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		ViewGroup pView = (ViewGroup) getChildAt(0);
		pageOneHeight = pView.getChildAt(0).getMeasuredHeight();
		// The viewport height is kept once it is nonzero, so later layout passes do not change the
		// page height.
		if (mHeight == 0) {
			mHeight = getMeasuredHeight();
		}
		mDetailFirstView.setContentHeight(mHeight);
		// The second page is sized to exactly one viewport.
		mDetailSecondView.getLayoutParams().height = mHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean res = true;
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			res = super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
			int scrollY = this.getScrollY(); // y:距离顶部距离
			int creteria = mHeight / 4;
			if (ispageOne) {
				int detalY = pageOneHeight - mHeight;
				// detalY is the offset at which the first page's bottom meets the viewport bottom.
				// Example: page 2000, viewport 800, criterion 200. A release at 1400 or more snaps
				// to page two at 2000; a release between 1200 and 1399 settles back at 1200.
				if (scrollY >= detalY + creteria) {
					this.smoothScrollTo(0, pageOneHeight);
					ispageOne = false;
				} else if (scrollY >= detalY) { // 小于detal+creteria，大于detal，会停那一段距离，解决办法触摸屏UP事件时候计算手指放开距截面距离调用onTouch事件
					this.smoothScrollTo(0, detalY);
				}
			} else {
				int scrollpadding = pageOneHeight - scrollY; // padding距离webview底部的距离
				// On page two, a pull of at least a quarter viewport above its start returns to
				// the top, and a smaller pull snaps back to page two.
				if (scrollpadding >= creteria) {
					this.smoothScrollTo(0, 0);
					ispageOne = true;
				} else {
					this.smoothScrollTo(0, pageOneHeight); // 是上拉回弹滑动一段距离，恢复原来状态，响应触摸监听事件
				}
			}
			break;
		default:
			res = super.onTouchEvent(ev);
		}
		return res;
	}
}
