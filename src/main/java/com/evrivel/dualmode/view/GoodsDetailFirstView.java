/*
 * First, scrollable section of a goods detail screen that fills its views from a goods JSON object
 * and runs the quantity picker, the image gallery and a try-on image download. The host must call
 * init after the layout is in place, then setData, which stores the stock that the plus button
 * checks against and passes image_list to displayAds to restart the gallery with resized URLs.
 * Touch handling keeps the grandparent from intercepting until the view is scrolled to its bottom
 * and the finger moves up, using the offset saved in onScrollChanged and the height given to
 * setContentHeight. The try-on download runs on an AsyncTask, stores the bitmap in a static field
 * and then opens the camera screen.
 */
package com.evrivel.dualmode.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.goods.GoodsImageActivity;
import cn.bravovex.activity.more.CameraActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evrivel.dualmode.bean.ImageAdsBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsDetailFirstView extends ScrollView implements
		MyGoodDetailGallery.MyOnItemClickListener, View.OnClickListener {
	private TextView tv_goods_price;
	private TextView tv_orgin_price;
	private TextView tv_goods_name;
	private TextView tv_sales_count;
	private TextView tv_free_shipping;// 包不包邮
	private TextView tv_brand;
	private TextView tv_category;
	private TextView tv_stock_count;// 库存
	private TextView tv_img_cur;
	private TextView tv_img_count;
	private TextView tv_goods_try;
	private RelativeLayout rl_number;
	private MyGoodDetailGallery mGallery;
	private LinearLayout pointLL;
	private LinearLayout ll_img_index;
	private Context mContext;
	private List<ImageAdsBean> mAdsDatas;
	/**
	 * Passed to the URL formatter as both width and height, so gallery images are requested
	 * square.
	 */
	private int IMAGE_WIDTH = 256;
	private CustomProgressDialog progressDialog = null;

	public GoodsDetailFirstView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	
	private TextView tv_plus;// 加号
	private EditText et_number;// 输入购买个数
	private TextView tv_minus;// 减号

	
	
	public EditText getEt_number() {
		return et_number;
	}

	/**
	 * Vertical scroll offset, kept current by onScrollChanged and read in onTouchEvent.
	 */
	private int t;
	/**
	 * Set through setContentHeight and compared in onTouchEvent with the part of the child not yet
	 * scrolled past.
	 */
	private int mHeight;// 第一个view的高度
	/**
	 * Y position of the last ACTION_DOWN, used to tell upward moves from downward ones.
	 */
	private float oldY;

	/**
	 * Must run before setData, onClick or displayAds, because it looks up every view by id and
	 * those methods use the fields it fills.
	 */
	public void init() {
		rl_number = findViewById(R.id.rl_number);
		tv_plus=findViewById(R.id.tv_plus);
		et_number=findViewById(R.id.et_number);
		tv_minus=findViewById(R.id.tv_minus);
		
		tv_plus.setOnClickListener(this);
		tv_minus.setOnClickListener(this);
		
	
		ll_img_index = findViewById(R.id.ll_img_index);
		ll_img_index.setVisibility(View.VISIBLE);
		tv_img_cur = findViewById(R.id.tv_img_cur);
		tv_img_count = findViewById(R.id.tv_img_count);
		tv_goods_price = findViewById(R.id.tv_goods_price);
		tv_goods_name = findViewById(R.id.tv_goods_name);
		tv_sales_count = findViewById(R.id.tv_sales_count);
		tv_free_shipping = findViewById(R.id.tv_free_shipping);
		tv_brand = findViewById(R.id.tv_brand);
		tv_orgin_price = findViewById(R.id.tv_orgin_price);
		tv_category = findViewById(R.id.tv_category);
		tv_stock_count = findViewById(R.id.tv_stock_count);
		tv_goods_try = findViewById(R.id.tv_goods_try);

		// 广告条初始化
		mGallery = findViewById(R.id.adgallery);
		mGallery.setAutoPlay(false);
		mGallery.setSameSize(true);
		mGallery.setListener(this);
		// Starts the gallery with no images; displayAds calls start again once the URLs are known.
		mGallery.start(mContext, null, 4000, tv_img_cur, tv_img_count);
		// 点索引
		pointLL = findViewById(R.id.pointLL);
		pointLL.setVisibility(View.GONE);

		tv_goods_try.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The flag blocks a second download while one is running; BitmaTask clears it when
				// done.
				if (!isDownloadTryImg) {
					isDownloadTryImg = true;
					new BitmaTask().execute(app_picture);
				}
			}
		});

		
		// 注册输入框文字变化监听器
		et_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Strips leading zeros: a lone "0" is cleared, and "007" becomes "07", whose
				// setText runs this watcher again and gives "7".
				if (s.length() == 1) {
					if (s.toString().equals("0")) {
						et_number.setText("");
					}
				} else if (s.length() > 1) {
					String str = s.toString();
					if (str.startsWith("0")) {
						str = str.substring(str.indexOf("0") + 1);
						et_number.setText(str);
					}
				}
			}
		});
	}

	/**
	 * Stock as text from setData; the plus button parses it with Integer.valueOf, so setData must
	 * run before that button is used.
	 */
	private String mTotalStock;
	private String app_picture;

	public void setData(JSONObject jobj) {
		int if_try_wear = jobj.getIntValue("if_try_wear");
		JSONObject goodsObject = jobj.getJSONObject("goods");
		mTotalStock = goodsObject.getString("stock");
		String brand_name = goodsObject.getString("brand_name");
		String cate_name = goodsObject.getString("cate_name");
		String goods_name = goodsObject.getString("goods_name");
		String sales = goodsObject.getString("sales");
		int spec_qty = goodsObject.getIntValue("spec_qty");
		app_picture = goodsObject.getString("app_picture");
		// The quantity row is shown only when the goods has no specs, that is when spec_qty is 0.
		if (0 == spec_qty) {
			rl_number.setVisibility(View.VISIBLE);
		}
		if (if_try_wear == 1 && !StringUtils.isEmpty(app_picture)) {
			tv_goods_try.setVisibility(View.VISIBLE);
		}
		// 显示分类和品牌
		if (!StringUtils.isEmpty(cate_name)) {
			String spanStr = "分类：" + cate_name;
			SpannableString styledText = new SpannableString(spanStr);
			// Characters 0 to 3 cover the label and colon, which get a different style from the
			// value; the shipping text below splits at 5 for its longer label.
			styledText.setSpan(new TextAppearanceSpan(mContext,
					R.style.tv_goods_attr_left), 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new TextAppearanceSpan(mContext,
					R.style.tv_goods_attr_right), 3, spanStr.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_category.setText(styledText, TextView.BufferType.SPANNABLE);
		} else {
			tv_category.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(brand_name)) {
			String spanStr = "品牌：" + brand_name;
			SpannableString styledText = new SpannableString(spanStr);
			styledText.setSpan(new TextAppearanceSpan(mContext,
					R.style.tv_goods_attr_left), 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new TextAppearanceSpan(mContext,
					R.style.tv_goods_attr_right), 3, spanStr.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_brand.setText(styledText, TextView.BufferType.SPANNABLE);

		} else {
			tv_brand.setVisibility(View.GONE);
		}
		tv_goods_name.setText(goods_name);
		// 显示是否包邮
		String spanFreeStr;
		// Both branches make the shipping row visible; only the text depends on whether
		// is_free_shipping is "1".
		if ("1".equals(goodsObject.getString("is_free_shipping"))) {
			tv_free_shipping.setVisibility(View.VISIBLE);
			spanFreeStr = "配送方式：包送货";
		} else {
			tv_free_shipping.setVisibility(View.VISIBLE);
			spanFreeStr = "配送方式：不包送货";
		}
		SpannableString styledText = new SpannableString(spanFreeStr);
		styledText.setSpan(new TextAppearanceSpan(mContext,
				R.style.tv_goods_attr_left), 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(mContext,
				R.style.tv_goods_attr_right), 5, spanFreeStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_free_shipping.setText(styledText, TextView.BufferType.SPANNABLE);
		// Logged-in users see buy_price with the regular price struck through; other users see
		// only the regular price.
		if (UserInfo.getInstance().isLogin()) {
			String buy_prcie = goodsObject.getString("buy_price");
			tv_goods_price.setText("会员价: ¥" + buy_prcie);
			tv_orgin_price.setText("原价: ¥" + goodsObject.getString("price"));
			// setFlags replaces the paint flags, so anti-aliasing is set here again together with
			// strike-through.
			tv_orgin_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		} else {
			String goods_price = goodsObject.getString("price");
			tv_goods_price.setText("¥" + goods_price);
			tv_orgin_price.setVisibility(View.GONE);
		}
		String stockCountStr = "库存：" + mTotalStock;
		SpannableString styledText1 = new SpannableString(stockCountStr);
		styledText1.setSpan(new TextAppearanceSpan(mContext,
				R.style.tv_goods_attr_left), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText1.setSpan(new TextAppearanceSpan(mContext,
				R.style.tv_goods_attr_right), 3, stockCountStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_stock_count.setText(styledText1, TextView.BufferType.SPANNABLE);
		tv_sales_count.setText("销量：" + sales + "件");
		JSONArray imgArray = jobj.getJSONArray("image_list");
		// Gallery images are loaded only when image_list is not empty.
		if (!StringUtils.isEmpty(imgArray)) {
			displayAds(imgArray);
		}
	}

	private void displayAds(JSONArray adsArray) {
		// Rebuilt on each call, so onAdItemClick always sees the images from the latest setData.
		mAdsDatas = new ArrayList<ImageAdsBean>();
		for (int i = 0; i < adsArray.size(); i++) {
			JSONObject adsData = adsArray.getJSONObject(i);
			ImageAdsBean bean = new ImageAdsBean();
			bean.setUrl(adsData.getString("image_url"));
			mAdsDatas.add(bean);
		}
		if (mAdsDatas.size() > 0) {
			// The same value for width and height means each URL is formatted for a 256 by 256
			// image.
			int width = IMAGE_WIDTH;
			int height = width;
			String[] resource = new String[mAdsDatas.size()];
			for (int i = 0; i < mAdsDatas.size(); i++) {
				String url = mAdsDatas.get(i).getUrl();
				url = ImageLoaderUtils.formatImageUrl(url, width, height);
				resource[i] = url;
				Log.e("TAG", url);
			}
			mGallery.setImageListener(mImgListener);
			mGallery.start(mContext, resource, 4000, tv_img_cur, tv_img_count);
		}
	}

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

	// 根据触屏时间和ScrollView滑动的距离进行可滑动处理
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int act = ev.getAction();
		if (act == MotionEvent.ACTION_DOWN) {
			oldY = ev.getY();
			// Asks the grandparent not to intercept, so this view keeps the gesture from its
			// start.
			getParent().getParent().requestDisallowInterceptTouchEvent(true);
		} else if (act == MotionEvent.ACTION_MOVE) {
			float Y = ev.getY();
			float Ys = Y - oldY;
			int childHeight = getChildAt(0).getMeasuredHeight();// 子容器的高度
			// Worked example: with a child height of 1800, t of 1000 and mHeight of 800, this is
			// 800, which means the view is at its bottom.
			int padding = childHeight - t;// 子容器除去已滑动部分的长度
			// An upward finger move (Ys negative) while at the bottom gives the gesture back to
			// the grandparent.
			if (Ys < 0 && padding == mHeight) {
				getParent().getParent()
						.requestDisallowInterceptTouchEvent(false);
			}
		} else if (act == MotionEvent.ACTION_UP) {
			getParent().getParent().requestDisallowInterceptTouchEvent(false);
		}
		// Always returns false and never calls super, so this override consumes no touch events
		// itself.
		return false;
	}

	// Scrollview滑动的距离
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		this.t = t;
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void onAdItemClick(int curIndex) {
		// Opens the full image screen with the whole image list; curIndex is not passed on.
		if (mAdsDatas != null && mAdsDatas.size() > 0) {
			Intent intent = new Intent(mContext, GoodsImageActivity.class);
			Bundle bd = new Bundle();
			bd.putSerializable("imgs", (Serializable) mAdsDatas);
			intent.putExtras(bd);
			((Activity) mContext).startActivity(intent);
		}
	}

	public void setContentHeight(int height) {
		mHeight = height;
	}

	@Override
	public void onClick(View v) {
		// Plus treats an empty field as 0 and raises the value only while it is below the stock;
		// with stock "5" and a field of "5" it shows the out-of-stock toast instead.
		if (v.getId() == R.id.tv_plus) {
			String numStr=et_number.getText().toString();
			int num=0;
			if(!StringUtils.isEmpty(numStr)){
				num=Integer.valueOf(numStr);
			}
			int maxNum=Integer.valueOf(mTotalStock);
			if(num < maxNum){
				num+=1;
				et_number.setText(num+"");
				// Moves the cursor to the end of the new text.
				et_number.setSelection(et_number.length());
				
			} else {
				ToastUtils.shortToast(mContext, "亲！没有更多库存了");
			}
			
			
		} else if (v.getId() == R.id.tv_minus) {
			String numStr=et_number.getText().toString();
			int num=0;
			if(!StringUtils.isEmpty(numStr)){
				num=Integer.valueOf(numStr);
			}
			// Minus stops at 1; an empty field is written as "0", which the text watcher then
			// clears back to empty.
			if(num > 1){
				num-=1;
			}
			et_number.setText(num+"");
			et_number.setSelection(et_number.length());
		} 

	}
	 /**
	  * True while a try-on download is in progress; set by the try-on click and cleared in
	  * onPostExecute.
	  */
	 private  boolean isDownloadTryImg;
     /**
      * Static, so the downloaded bitmap outlives this view and can be read from other classes.
      */
     public static Bitmap tryBitmap;//试戴图片
     class BitmaTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is built once and reused by later downloads.
			if (progressDialog == null) {
				progressDialog = CustomProgressDialog.createDialog(mContext);
				progressDialog.setMessage("正在获取图片...");
			}
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Runs off the main thread; params[0] is the app_picture URL taken from setData.
			tryBitmap=ImageLoaderUtils.downLoadImage(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Cleared before the result is checked, so the user can retry after a failed download.
			isDownloadTryImg=false;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (tryBitmap == null) {
				ToastUtils.shortToast(mContext, "获取试戴图片失败,请重试!");

			} else {
				Intent intent = new Intent(mContext, CameraActivity.class);
				((Activity)mContext).startActivity(intent);
			}
		}
	}
	

}
