/*
 * Upper page of a two-page goods detail screen: a ScrollView with an image gallery and price,
 * name, stock and shipping labels, filled from a JSON response. init() must run after inflation to
 * bind the views and start the gallery with no images. setData() then fills the labels and, when
 * the response carries images, restarts the gallery with their URLs. Touch handling stops the
 * grandparent from intercepting drags until the user pulls up while scrolled to the bottom, then
 * lets the outer container take over. onScrollChanged supplies the scroll offset and
 * setContentHeight the viewport height that this test compares.
 */
package com.evrivel.dualmode.view.creditshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.goods.GoodsImageActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evrivel.dualmode.bean.ImageAdsBean;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.view.MyGoodDetailGallery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreditsGoodsDetailFirstView extends ScrollView implements
		MyGoodDetailGallery.MyOnItemClickListener {

	private Context mContext;
	private MyGoodDetailGallery mGallery;
	private List<ImageAdsBean> mAdsDatas;
	private LinearLayout ll_img_index, pointLL;
	private float oldY;
	private int IMAGE_WIDTH = 256;
	/**
	 * Viewport height pushed in by the outer container through setContentHeight; it stays zero
	 * until that call.
	 */
	private int mHeight;
	/**
	 * Latest vertical scroll offset, recorded by onScrollChanged and read by onTouchEvent to
	 * detect the bottom.
	 */
	private int t;
	private TextView tv_img_cur, tv_img_count;
	private TextView tv_goods_price_coin;
	private String mTotalStock;
	private TextView tv_goods_name;
	private TextView tv_show_detail_tip;
	private TextView tv_free_shipping;

	private TextView tv_stock_count;

	public CreditsGoodsDetailFirstView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void init() {
		ll_img_index = findViewById(R.id.ll_img_index);
		ll_img_index.setVisibility(View.VISIBLE);
		tv_img_cur = findViewById(R.id.tv_img_cur);
		tv_img_count = findViewById(R.id.tv_img_count);
		tv_goods_price_coin = findViewById(R.id.tv_goods_price_coin);
		tv_goods_name = findViewById(R.id.tv_goods_name);
		tv_stock_count = findViewById(R.id.tv_stock_count);
		tv_free_shipping = findViewById(R.id.tv_free_shipping);
		tv_show_detail_tip = findViewById(R.id.tv_show_detail_tip);

		mGallery = findViewById(R.id.adgallery);
		mGallery.setAutoPlay(false);
		mGallery.setSameSize(true);
		mGallery.setListener(this);
		// Starting with a null list leaves the gallery usable before setData runs; displayAds
		// restarts it with real URLs.
		mGallery.start(mContext, null, 4000, tv_img_cur, tv_img_count);

		// 点
		pointLL = findViewById(R.id.pointLL);
		pointLL.setVisibility(View.GONE);
	}

	public void setData(JSONObject jobj) {
		JSONObject dataObj = jobj.getJSONObject("data");
		JSONObject infoObj = dataObj.getJSONObject("info");
		mTotalStock = infoObj.getString("stock");
		String goods_name = infoObj.getString("title");
		tv_goods_name.setText(goods_name);
		String spanFreeStr;
		// Only the exact value "1" counts as free shipping; any other value, including a missing
		// one, gives the not-included text. Both branches keep the label visible.
		if ("1".equals(infoObj.getString("is_free_shipping"))) {
			tv_free_shipping.setVisibility(View.VISIBLE);
			spanFreeStr = "配送方式：包送货";
		} else {
			tv_free_shipping.setVisibility(View.VISIBLE);
			spanFreeStr = "配送方式：不包送货";
		}
		tv_free_shipping.setText(spanFreeStr);

		String coin = infoObj.getString("coin");
		tv_goods_price_coin.setText(coin);
		String stockCount = "库存：" + mTotalStock;
		tv_stock_count.setText(stockCount);
		JSONArray imgArray = dataObj.getJSONArray("img_list");
		if (!StringUtils.isEmpty(imgArray)) {
			displayAds(imgArray);
		}
		String detail_str = "" + infoObj.getString("description");
		if (StringUtils.isEmpty(detail_str)) {
			tv_show_detail_tip.setText("暂无商品图文详情");
		} else {
			tv_show_detail_tip.setText("继续拖动，查看图文详情");
		}
	}

	/**
	 * Builds one ImageAdsBean per img_list entry from its image_url and keeps them in mAdsDatas
	 * for the click handler. It then restarts the gallery with the URLs in the same order, passing
	 * the same interval value used in init.
	 */
	private void displayAds(JSONArray adsArray) {
		mAdsDatas = new ArrayList<ImageAdsBean>();
		for (int i = 0; i < adsArray.size(); i++) {
			JSONObject adsData = adsArray.getJSONObject(i);
			ImageAdsBean bean = new ImageAdsBean();
			bean.setUrl(adsData.getString("image_url"));
			mAdsDatas.add(bean);
		}

		// An array whose entries are all skipped is impossible here, but an empty array leaves
		// mAdsDatas empty, so the gallery is not restarted and clicks are ignored.
		if (mAdsDatas.size() > 0) {
			String[] resource = new String[mAdsDatas.size()];
			for (int i = 0; i < mAdsDatas.size(); i++) {
				resource[i] = mAdsDatas.get(i).getUrl();
			}
			mGallery.setImageListener(mImgListener);
			mGallery.start(mContext, resource, 4000, tv_img_cur, tv_img_count);
		}
	}

	// 图片加载监听
	private ImageLoadingListener mImgListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * Returns false without calling super, so this view consumes no touches itself; it only
	 * toggles whether the grandparent may intercept.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		int act = ev.getAction();
		switch (act) {
		case MotionEvent.ACTION_DOWN:
			oldY = ev.getY();
			// On press the grandparent is locked out so that this page scrolls first.
			getParent().getParent().requestDisallowInterceptTouchEvent(true);
			break;

		case MotionEvent.ACTION_MOVE:
			float Y = ev.getY();
			float Ys = Y - oldY;
			int childHeight = getChildAt(0).getMeasuredHeight();
			// padding is the content height left from the current offset down, and it equals the
			// viewport height only at the very bottom. Example: content 2000, viewport 800, offset
			// 1200 gives padding 800, so an upward finger move (Ys < 0) there releases the gesture
			// to the outer container.
			int padding = childHeight - t;
			// 滑动到底部的一个屏幕
			if (Ys < 0 && padding == mHeight) {
				getParent().getParent().requestDisallowInterceptTouchEvent(
						false);
			}
			break;

		case MotionEvent.ACTION_UP:
			// Release always restores interception so the outer container is never left locked out
			// after a gesture.
			getParent().getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}

		return false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The offset is stored before super so onTouchEvent sees the newest value.
		this.t = t;
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void onAdItemClick(int curIndex) {
		// curIndex is not used; the whole image list is handed to the viewer.
		if (mAdsDatas == null || mAdsDatas.size() <= 0) {
			return;
		}
		Intent intent = new Intent(mContext, GoodsImageActivity.class);
		Bundle bd = new Bundle();
		bd.putSerializable("imgs", (Serializable) mAdsDatas);
		intent.putExtras(bd);
		((Activity) mContext).startActivity(intent);

	}

	public void setContentHeight(int height) {
		this.mHeight = height;
	}
}
