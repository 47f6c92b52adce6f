/*
 * Builds the order confirmation screen: it loads an order preview (address, shipping options,
 * coupons, price totals and goods) either from a JSON string handed over by the caller or from a
 * GET request, then lets the user change address, coupon, shipping method and points use before
 * posting the order. showOrderDeatil parses the preview and fans it out to setAddrInfo,
 * showShippingList and setPriceView, and only then posts MSG_LOAD_FINISH so the click handlers are
 * attached after the fields they read are filled. Price strings such as amount, amountTemp, coin
 * and coupo_sn are shared fields that setPriceView, the shipping list click, usePoint, the child
 * screens' results and orderSumbit all read or overwrite. A successful submit opens the payment
 * screen and finishes this one.
 */
package cn.bravovex.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.adapter.list.ShippingListAdapter;
import com.evrivel.dualmode.bean.AddressBean;
import com.evrivel.dualmode.bean.Coupons;
import com.evrivel.dualmode.bean.OrderGoodsItem;
import com.evrivel.dualmode.bean.ShippingBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.CustomProgressDialog;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.NonScrollListView;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

import org.xutils.http.RequestParams;

public class OrderSubmitActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request codes told apart in onActivityResult; MSG_LOAD_FINISH is the only message mHandler
	 * acts on.
	 */
	private final int REQUEST_SELECT_ADDR = 1;
	private final int REQUEST_SELECT_SHIPPING = 2;
	private final int REQUEST_SELECT_COUPON = 3;
	private final static int MSG_LOAD_FINISH = 1;
	
	private DualModeTitlebar mTitlebar;
	private ShippingListAdapter mShippingListAdapter;
	private CustomDialog mLoadingDailog = null;
	/**
	 * Filled from the confirm response and forwarded to the payment screen.
	 */
	private String order_id = null;
	/**
	 * Tracks whether points are applied; it is flipped only after the server accepts a points
	 * update, so the switch image follows the server state rather than the tap.
	 */
	private boolean isUseCoin = false;
	
	private CustomProgressDialog progressDialog = null;
	
	private RelativeLayout rl_addr;
	private LinearLayout ll_goods;
	private LinearLayout ll_shipping;
	private LinearLayout ll_coupons;
	private NonScrollListView mShippingLv;
	private RelativeLayout rl_credits;
	private FrameLayout fl_credits_count, fl_coupons_value;
	private TextView tv_credits_avaliable;
	private ImageView iv_credits_use;
	private Button btn_submit_order;
	private EditText et_order_leave_msg;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Thumbnail edge in pixels (60dp converted for this device), used as both width and height
	 * when building image URLs.
	 */
	private int mImageSize;
	
	private ImageView iv_goods_img_1, iv_goods_img_2, iv_goods_img_3;
	private TextView tv_goods_name, tv_goods_count, tv_coupons;
	
	private TextView tv_addr_username, tv_addr_phone, tv_addr_addr, tv_coupons_value;
	private TextView tv_shipping_type, tv_shipping_fee, tv_coin_money, tv_goods_amount,
						tv_amount, tv_saving;
	
	private List<Coupons> mCouponDatas;
	private AddressBean mAddrBean;
	private List<OrderGoodsItem> mGoodsDatas;
	
	private String resultStr;
	private boolean isFromCart;
	
	private void initData() {
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.getDefaultOptions();
		mImageSize = BaseUtils.dp2px(mContext, 60.0F);
	}
	
	private void initView() {
		mTitlebar = findViewById(R.id.titlebar);
		mTitlebar.setTitle("确认订单");
		rl_addr = findViewById(R.id.rl_addr);
		ll_goods = findViewById(R.id.ll_goods);
		ll_shipping = findViewById(R.id.ll_shipping);
		ll_coupons = findViewById(R.id.ll_coupons);
		mShippingLv = findViewById(R.id.shippinglist);
		rl_credits = findViewById(R.id.rl_credits);
		fl_credits_count = findViewById(R.id.fl_credits_count);
		fl_coupons_value = findViewById(R.id.fl_coupons_value);
		tv_credits_avaliable = findViewById(R.id.tv_credits_avaliable);
		iv_credits_use = findViewById(R.id.iv_credits_use);
		btn_submit_order = findViewById(R.id.btn_submit_order);
		et_order_leave_msg = findViewById(R.id.et_order_leave_msg);
		
		iv_goods_img_1 = findViewById(R.id.iv_goods_img_1);
		iv_goods_img_2 = findViewById(R.id.iv_goods_img_2);
		iv_goods_img_3 = findViewById(R.id.iv_goods_img_3);
		tv_goods_name = findViewById(R.id.tv_goods_name);
		tv_goods_count = findViewById(R.id.tv_goods_count);
		tv_addr_username = findViewById(R.id.tv_addr_username);
		tv_addr_phone = findViewById(R.id.tv_addr_phone);
		tv_addr_addr = findViewById(R.id.tv_addr_addr);
		tv_shipping_fee = findViewById(R.id.tv_shipping_fee);
		tv_coin_money = findViewById(R.id.tv_coin_money);
		tv_goods_amount = findViewById(R.id.tv_goods_amount);
		tv_amount = findViewById(R.id.tv_amount);
		tv_saving = findViewById(R.id.tv_saving);
		tv_coupons_value = findViewById(R.id.tv_coupons_value);
		tv_coupons = findViewById(R.id.tv_coupons);
		
		// Tapping a shipping row makes it the only checked option and recomputes the shown total
		// from amountTemp.
		mShippingLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unchecks every row first so at most one method stays selected.
				for(int i = 0; i < shippingList.size(); i++) {
					shippingList.get(i).setChecked(false);
				}
				ShippingBean shippingBean = shippingList.get(position);
				if(shippingBean != null) {
					shippingBean.setChecked(true);
					// Stored as a string because it is sent as a request parameter later.
					mShippingId = shippingBean.getShipping_id() + "";
					
					String shippingFee = shippingBean.getFirst_price();
					if(!StringUtils.isEmpty(shippingFee)) {
						// The fee is added to amountTemp, the total before shipping, not to
						// amount, so switching methods repeatedly never stacks fees: base "100.5"
						// plus fee "10" gives 110.5, shown as "¥110.50". Nothing changes on screen
						// if amountTemp is empty.
						if(!StringUtils.isEmpty(amountTemp)) {
							double amountDouble = Double.parseDouble(amountTemp);
							double shippingFeeDouble = Double.parseDouble(shippingFee);
							double amountTotal = amountDouble + shippingFeeDouble;
							
							// "#.00" always prints two decimals; the integer part has no forced
							// digit, so a total of 0.5 would print as ".50".
							DecimalFormat df = new DecimalFormat("#.00");
							amount = df.format(amountTotal);
							
							tv_amount.setText("¥" + amount);
							tv_shipping_fee.setText("+¥" + shippingFee);
						}
					} else {
						// A method with no fee puts the total back to the pre-shipping base.
						amount = amountTemp;
						tv_amount.setText("¥" + amount);
						tv_shipping_fee.setText("+¥" + "0.00");
					}
				}
				// Redraws the rows so the checked state is visible.
				mShippingListAdapter.notifyDataSetChanged();
			}
			
		});
		
	}
	
	/**
	 * Parses the shipping options, marks the one flagged is_default == 1 as checked and adds its
	 * fee to amount; rows not flagged are unchecked.
	 */
	private void showShippingList(String shippingData) {
		shippingList = JSON.parseArray(shippingData, ShippingBean.class);
		if(shippingList != null && shippingList.size() > 0) {
			for(int i = 0; i < shippingList.size(); i++) {
				ShippingBean shippingBean = shippingList.get(i);
				if(shippingBean.getIs_default() == 1) {
					shippingBean.setChecked(true);
					
					String shippingFee = shippingBean.getFirst_price();
					mShippingId = shippingBean.getShipping_id() + "";
					
					// A fee that is empty, "0" or "0.00" is not added; only the "+¥0.00" label is
					// shown.
					if(!StringUtils.isEmpty(shippingFee) && !"0.00".equals(shippingFee) && !"0".equals(shippingFee)) {
						
						// The fee is added only when amount already holds a total, since amount is
						// what gets increased here.
						if(!StringUtils.isEmpty(amount)) {
							double amountDouble = Double.parseDouble(amount);
							double shippingFeeDouble = Double.parseDouble(shippingFee);
							double amountTotal = amountDouble + shippingFeeDouble;
							
							DecimalFormat df = new DecimalFormat("#.00");
							amount = df.format(amountTotal);
							
							tv_amount.setText("¥" + amount);
							tv_shipping_fee.setText("+¥" + shippingFee);
						}
					} else {
						tv_shipping_fee.setText("+¥" + "0.00");
					}
				} else {
					shippingBean.setChecked(false);
				}
			}
			// The adapter is created only when the list is non-empty, so the list stays without an
			// adapter otherwise.
			mShippingListAdapter = new ShippingListAdapter(OrderSubmitActivity.this, shippingList);
			mShippingLv.setAdapter(mShippingListAdapter);
		}
	}
	
	// 数据加载完成后再启用点击
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Click handlers are attached here rather than in initView so that no button can act
			// on address, coupon or goods data before the preview has been parsed.
			if(msg.what == MSG_LOAD_FINISH) {
				rl_addr.setOnClickListener(OrderSubmitActivity.this);
				ll_coupons.setOnClickListener(OrderSubmitActivity.this);
				rl_credits.setOnClickListener(OrderSubmitActivity.this);
				ll_goods.setOnClickListener(OrderSubmitActivity.this);
				btn_submit_order.setOnClickListener(OrderSubmitActivity.this);
			}
		}
		
	};
	
	
	/**
	 * 地址信息显示
	 */
	private void setAddrInfo() {
		// Called after the initial load and again when a new address comes back from the address
		// screen.
		tv_addr_username.setText("收货人：" + mAddrBean.getConsignee());
		tv_addr_phone.setText(mAddrBean.getPhone_mob());
		tv_addr_addr.setText(mAddrBean.getRegion_name() + mAddrBean.getAddress());
	}
	
	/**
	 * Expects a response object with status "1" and a data object holding address, shipping,
	 * flow_type, coupons, total and goods_list; any other status only shows a failure toast.
	 */
	public void showOrderDeatil(String resultStr) {
		JSONObject resultObj = JSON.parseObject(resultStr);
		String status = resultObj.getString("status");
		if("1".equals(status)) {
			JSONObject dataObj = JSON.parseObject(resultObj.getString("data"));
			
			// The address object is re-serialised and mapped onto AddressBean, which later
			// supplies addr_id and region_id for every request.
			JSONObject addressObj = JSON.parseObject(dataObj.getString("address"));
			mAddrBean = JSON.parseObject(addressObj.toJSONString(), AddressBean.class);
			setAddrInfo();
			
			JSONArray shippingListArray = dataObj.getJSONArray("shipping");
			if(!StringUtils.isEmpty(shippingListArray)) {
				showShippingList(dataObj.getString("shipping"));
			}
			
			flow_type = dataObj.getString("flow_type");
			
			String couponsListStr = dataObj.getString("coupons");
			// The coupon section is shown only when the response carries a coupons value;
			// otherwise it keeps whatever visibility the layout gives it.
			if(!StringUtils.isEmpty(couponsListStr)) {
				mCouponDatas = JSON.parseArray(couponsListStr, Coupons.class);
				
				ll_coupons.setVisibility(View.VISIBLE);
				fl_coupons_value.setVisibility(View.VISIBLE);
			}
			
			JSONObject totalObj = dataObj.getJSONObject("total");
			// setPriceView runs before the goods block below because that block shows quantity,
			// which setPriceView fills.
			setPriceView(totalObj);
			
			String goodsListStr = dataObj.getString("goods_list");
			if(!StringUtils.isEmpty(goodsListStr)) {
				JSONArray goodsArray = JSON.parseArray(goodsListStr);
				// With one item the name and its own quantity are shown beside a single thumbnail.
				if(goodsArray.size() == 1) {
					JSONObject jobj = goodsArray.getJSONObject(0);
					OrderGoodsItem item = JSON.parseObject(jobj.toJSONString(), OrderGoodsItem.class);
					tv_goods_name.setText(item.getGoods_name());
					tv_goods_name.setVisibility(View.VISIBLE);
					tv_goods_count.setText("X" + item.getQuantity());
					
					String url = ImageLoaderUtils.formatImageUrl(item.getGoods_img(), mImageSize, mImageSize);
					imageLoader.displayImage(url, iv_goods_img_1, options);
					
				} else if(goodsArray.size() > 1) {
					JSONObject jobj_1 = goodsArray.getJSONObject(0);
					JSONObject jobj_2 = goodsArray.getJSONObject(1);
					OrderGoodsItem item_1 = JSON.parseObject(jobj_1.toJSONString(), OrderGoodsItem.class);
					OrderGoodsItem item_2 = JSON.parseObject(jobj_2.toJSONString(), OrderGoodsItem.class);
					
					String url = ImageLoaderUtils.formatImageUrl(item_1.getGoods_img(), mImageSize, mImageSize);
					imageLoader.displayImage(url, iv_goods_img_1, options);
					url = ImageLoaderUtils.formatImageUrl(item_2.getGoods_img(), mImageSize, mImageSize);
					imageLoader.displayImage(url, iv_goods_img_2, options);
					iv_goods_img_2.setVisibility(View.VISIBLE);
					
					tv_goods_count.setText("共" + quantity + "件");
					
					if(goodsArray.size() > 2) {
						iv_goods_img_3.setVisibility(View.VISIBLE);
					}
				}
				// The whole list is kept for the goods list screen opened from ll_goods.
				mGoodsDatas = JSON.parseArray(goodsArray.toJSONString(), OrderGoodsItem.class);
			}
			
			// Sent only on status "1", so a failed load leaves the screen without click handlers.
			mHandler.sendEmptyMessage(MSG_LOAD_FINISH);
		} else {
			ToastUtils.shortToast(mContext, "获取数据失败!");
		}
	}
	
	/**
	 * Price values are kept as the server's strings and parsed only when the shipping fee is
	 * added.
	 */
	private String amountTemp, amount, 
			surplus, coin,
			coin_money, quantity, goods_amount,
			shipping_fee, postscript,
			flow_type, shipping_weight;
	private List<ShippingBean> shippingList;
	
	/**
	 * Refreshes every price label from a totals object; it is reused for the initial load, coupon
	 * and shipping results and the points update, all of which return the same field names.
	 */
	private void setPriceView(JSONObject jobj) {
		surplus = jobj.getString("surplus");
		coin = jobj.getString("coin");
		coin_money = jobj.getString("coin_money");
		quantity = jobj.getString("quantity");
		String coupon_fee = jobj.getString("coupon_fee");
		
		goods_amount = jobj.getString("goods_price");
		amount = jobj.getString("amount");
		// amountTemp keeps the pre-shipping total so later shipping clicks add their fee to this
		// base.
		amountTemp = amount;
		
		String saveing = jobj.getString("saving");
		// Savings are hidden when empty, "0" or "0.00".
		if(StringUtils.isEmpty(saveing) || "0".equals(saveing) || "0.00".equals(saveing)) {
			tv_saving.setVisibility(View.GONE);
		} else {
			tv_saving.setVisibility(View.VISIBLE);
			tv_saving.setText("已节省：¥" + saveing);
		}
		
		shipping_fee = jobj.getString("shipping_fee");
		tv_shipping_fee.setText("+ ¥" + shipping_fee);
		tv_coin_money.setText("- ¥" + coin_money);
		tv_coupons_value.setText("- ¥" + coupon_fee);
		
		tv_goods_amount.setText("¥" + goods_amount);
		tv_amount.setText("¥" + amount);
		// The points row is hidden only when coin_money is exactly "0"; any other string,
		// including "0.00", shows it with the available points.
		if("0".equals(coin_money)) {
			rl_credits.setVisibility(View.GONE);
		} else {
			tv_credits_avaliable.setText("可用积分" + coin + ", 抵¥ " + coin_money);
			rl_credits.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_submit);
		
		mHttp = new MyHttpUtils(this);
		initData();
		initView();
		
		Intent intent = getIntent();
		isFromCart = intent.getBooleanExtra("isFromCart", false);
		// From the cart the preview JSON arrives in the intent and is shown without a request;
		// otherwise it is fetched with the user id appended to the URL.
		if(isFromCart) {
			resultStr = "" + intent.getStringExtra("result");
			showOrderDeatil(resultStr);
		} else {
			String url = URLConstants.GET_ORDER_INFO_URL + UserInfo.getInstance().getUserId();
			mHttp.doGet(url, new OrderInfoHandlerCallBack());
		}
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// All clicks go through here once mHandler has attached the listeners.
		switch (v.getId()) {
		case R.id.btn_submit_order:
			// 提交订单
			orderSumbit();
			break;
		case R.id.ll_coupons:
			// 选择优惠券
			intent = new Intent(mContext, OrderCouponsActivity.class);
			// Passes the coupon list plus the current shipping, region, points and coupon state so
			// the coupon screen can return recomputed totals in its result.
			intent.putExtra("list", (Serializable)mCouponDatas);
			intent.putExtra("shipping_id", mShippingId);
			intent.putExtra("region_id", mAddrBean.getRegion_id());
			
			intent.putExtra("coin_money", coin_money);
			intent.putExtra("coin", coin);
			intent.putExtra("coupo_sn", coupo_sn);
			intent.putExtra("surplus", surplus);
			startActivityForResult(intent, REQUEST_SELECT_COUPON);
			break;
		case R.id.ll_goods:
			// 查看商品清单
			intent = new Intent(mContext, OrderGoodsListActivity.class);
			intent.putExtra("datas", (Serializable)mGoodsDatas);
			startActivity(intent);
			break;
		case R.id.rl_addr:
			// 选择地址
			intent = new Intent(mContext, OrderAddressSelectActivity.class);
			// The current address id lets the address screen know which entry is selected.
			intent.putExtra("addr_id", mAddrBean.getAddr_id());
			startActivityForResult(intent, REQUEST_SELECT_ADDR);
			break;
		case R.id.rl_credits:
			// Points are toggled through the server, not locally; see usePoint.
			usePoint();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a GET query with the current points, coupon, shipping and region state and asks the
	 * server for updated totals.
	 */
	private void usePoint() {
		String url = URLConstants.UPDATE_ORDER_INFO_URL + "&user_id=" + UserInfo.getInstance().getUserId();
		if (!StringUtils.isEmpty(coin_money)) {  
			url += "&coin_money=" + coin_money;
		} else {
			url += "&coin_money=0";
		}

		// coupons is appended only alongside a non-empty coupo_sn; without one both are sent as 0.
		if(!StringUtils.isEmpty(coupo_sn)) {
			url += "&coupons=" + coupons;
			url += "&coupo_sn=" + coupo_sn;
		} else {
			url += "&coupons=0";
			url += "&coupo_sn=0";
		}
		
		if(!StringUtils.isEmpty(mShippingId)) {
			url += "&shipping_id=" + mShippingId;
		} else {
			url += "&shipping_id=0";
		}
		url += "&coin=" + coin;
		url += "&region_id=" + mAddrBean.getRegion_id();
		url += "&surplus=" + surplus;
		// The response flips the points switch and refreshes prices in CoinUpdateHandlerCallBack.
		mHttp.doGet(url, new CoinUpdateHandlerCallBack());
	}
	
	private String mShippingId, mCountStr, shipping_name;
	
	/**
	 * Collects the note, address, shipping, quantity, points and coupon into a POST body and
	 * confirms the order.
	 */
	private void orderSumbit() {
		postscript = et_order_leave_msg.getText().toString().trim();
		flow_type = "0";
		shipping_weight = "";
		// Returns early without a shipping method, and also while a submit is in flight, so a
		// double tap cannot post twice.
		if(StringUtils.isEmpty(mShippingId) || isSubmiting) {
			ToastUtils.shortToast(mContext, "请选择配送方式");
			return ;
		}
		// Set before posting and cleared in both onSuccess and onFailure, so a new attempt is
		// allowed once the request ends.
		isSubmiting = true;
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
		
		params.addBodyParameter("addr_id", mAddrBean.getAddr_id());
		params.addBodyParameter("postscript", postscript);
		params.addBodyParameter("region_id", mAddrBean.getRegion_id());
		params.addBodyParameter("shipping_id", mShippingId);
		params.addBodyParameter("shipping_quantity", quantity);
		params.addBodyParameter("shipping_weight", shipping_weight);
		
		params.addBodyParameter("flow_type", flow_type);
		params.addBodyParameter("coin_value", coin_money);
		// A missing coupon is sent as "0" for both fields, and these values stay in the fields for
		// later requests.
		if(StringUtils.isEmpty(coupo_sn)) {
			coupons = "0";
			coupo_sn = "0";
		}
		params.addBodyParameter("select_coupon", coupons);
		params.addBodyParameter("coupo_sn", coupo_sn);

		mHttp.doPost(URLConstants.COMFIRM_ORDER_URL, params, new ComfirmOrderCallBack());
	}
	
	private boolean isSubmiting;
	class ComfirmOrderCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			// progressDialog is shared with CoinUpdateHandlerCallBack and created lazily by
			// whichever runs first; setCancelable(false) is applied only when this callback
			// creates it.
			if (progressDialog == null) {
				progressDialog = CustomProgressDialog.createDialog(mContext);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("正在提交...");
			}
			progressDialog.show();
		}

		@Override
		public void onSuccess(String result) {
			isSubmiting = false;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			JSONObject confirmObj = JSON.parseObject(result);
			System.out.println(result);
			String status = confirmObj.getString("status");
			String msg = confirmObj.getString("msg");
			// On status "1" the order id, amount, number, store name and payment data are handed
			// to the payment screen; otherwise the server's msg is shown.
			if ("1".equals(status)) {
				String dataStr = confirmObj.getString("data");
				JSONObject dataObj = JSON.parseObject(dataStr);
				String payStr = dataObj.getString("payment");
				order_id = dataObj.getString("order_id");
				String order_amount = dataObj.getString("order_amount");
				String store_name = dataObj.getString("store_name");
				String order_sn = dataObj.getString("order_sn");
				
				Intent intent = new Intent(mContext, OrderPayActivity.class);
				intent.putExtra("order_id", order_id);
				intent.putExtra("order_amount", order_amount);
				intent.putExtra("order_sn", order_sn);
				intent.putExtra("store_name", store_name);
				intent.putExtra("payStr", payStr);
				intent.putExtra("isFromPayView", true);
				startActivity(intent);
				((Activity)mContext).finish();
				
			} else {
				ToastUtils.shortToast(mContext, msg);
			}
		}

		@Override
		public void onFailure(Throwable e) {
			isSubmiting = false;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
	
	
	private String coupons, coupo_sn;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled child screens leave everything unchanged.
		if(resultCode == RESULT_OK) {
			if(requestCode == REQUEST_SELECT_ADDR) {
				// The returned address replaces mAddrBean, so later coupon, points and submit
				// requests use its ids.
				mAddrBean = (AddressBean) data.getSerializableExtra("addrBean");
				setAddrInfo();
			} else if(requestCode == REQUEST_SELECT_SHIPPING) {
				mCountStr = data.getStringExtra("result");
				mShippingId = data.getStringExtra("shipping_id");
				shipping_name = data.getStringExtra("shipping_name");
				tv_shipping_type.setText(shipping_name);
				
				JSONObject jobj = JSON.parseObject(mCountStr);
				setPriceView(jobj);
			} else if(requestCode == REQUEST_SELECT_COUPON) {
				// The coupon screen returns recomputed totals as a JSON string, and its coupon ids
				// are kept for usePoint and orderSumbit.
				mCountStr = data.getStringExtra("result");
				coupons = data.getStringExtra("coupons");
				coupo_sn = data.getStringExtra("coupo_sn");
				String coupon_name = data.getStringExtra("coupon_name");
				tv_coupons.setText(coupon_name);
				
				JSONObject jobj = JSON.parseObject(mCountStr);
				setPriceView(jobj);
			}
		}
	}
	
	/**
	 * Handles the points toggle response; the dialog is dismissed on success and failure alike.
	 */
	class CoinUpdateHandlerCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			if(progressDialog == null) {
				progressDialog = CustomProgressDialog.createDialog(mContext);
				progressDialog.setMessage("正在提交...");
			}
			progressDialog.show();
		}

		@Override
		public void onSuccess(String result) {
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			
			String status = JSON.parseObject(result).getString("status");
			String msgStr = JSON.parseObject(result).getString("msg");
			if(status.equals("1")) {
				// The switch image and points row follow the old isUseCoin value before it is
				// inverted, so off becomes on and on becomes off.
				if (isUseCoin) {
					iv_credits_use.setBackgroundResource(R.drawable.switch_off);
					fl_credits_count.setVisibility(View.GONE);
				} else {
					iv_credits_use.setBackgroundResource(R.drawable.switch_on);
					fl_credits_count.setVisibility(View.VISIBLE);
				}
				isUseCoin = !isUseCoin;
				// The data object has the same totals format as the initial load, so amountTemp is
				// reset to the new base.
				setPriceView(JSON.parseObject(result).getJSONObject("data"));
			} else {
				ToastUtils.shortToast(mContext, msgStr);
			}
		}

		@Override
		public void onFailure(Throwable e) {
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Used only when the screen was not opened from the cart, showing a loading dialog while the
	 * preview is fetched.
	 */
	class OrderInfoHandlerCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			if(mLoadingDailog == null) {
				mLoadingDailog = CustomDialog.createDialog(OrderSubmitActivity.this, true, "正在加载...");
			}
			
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(String resultStr) {
			if(mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			// The loading dialog is closed before parsing, so a failure status still leaves the
			// screen usable for its toast.
			showOrderDeatil(resultStr);
			
		}

		@Override
		public void onFailure(Throwable e) {
			if(mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
		
	}
	
}
