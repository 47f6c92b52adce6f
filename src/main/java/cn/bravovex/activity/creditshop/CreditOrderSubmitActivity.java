/*
 * Shows a credit-shop order confirmation screen filled from a JSON string passed in the launching
 * intent under "data". The user can pick a shipping option and a delivery address, then submit the
 * order. onCreate hands the string to showOrderDetail, which fills the price, address, first goods
 * item and shipping list, and stores the "param" values that submitOrder later posts together with
 * the chosen shipping id and the coin count. The submit callback opens the pay-success screen when
 * the server reports a paid, zero-amount order, and the payment screen otherwise. amountTemp keeps
 * the total before shipping so that each new shipping choice is priced from that base.
 */
package cn.bravovex.activity.creditshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;
import cn.bravovex.activity.order.OrderAddressSelectActivity;
import cn.bravovex.activity.order.OrderPayActivity;
import cn.bravovex.activity.order.PaySuccessActivity;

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
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.NonScrollListView;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import java.text.DecimalFormat;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Order state is kept in String fields written while parsing and read back on submit; a field
 * whose JSON key is missing stays null.
 */
public class CreditOrderSubmitActivity extends BaseActivity implements View.OnClickListener {
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Pixel size of 80dp, used as both width and height when building the goods image URL.
	 */
	private int mImageSize;

	private DualModeTitlebar mTitlebar;
	private LinearLayout ll_goods, ll_shipping;
	private AddressBean mAddrBean;
	private RelativeLayout rl_addr;
	private TextView tv_addr_username, tv_addr_phone, tv_addr_addr, tv_goods_name, tv_goods_prices,
			tv_shipping, tv_goods_price_coin, tv_credit_count, tv_amount, tv_saving, tv_goods_quantity,tv_shipping_type,
			tv_coupons;
	private ImageView iv_goods_img_1;
	private EditText et_order_leave_msg;

	private Button btn_submit_order;

	private List<OrderGoodsItem> mGoodsDatas;
	private List<Coupons> mCouponDatas;
	private List<ShippingBean> shippingList;
	private NonScrollListView mShippingLv;

	/**
	 * amount is the displayed total including the chosen shipping fee; amountTemp is the server's
	 * goods_amount before any shipping is added; mCoinCount is sent as coin_value.
	 */
	private String mShippingId, mCoinCount, amount, saving, amountTemp;

	/**
	 * Request code matched in onActivityResult to recognise the address-selection result.
	 */
	private final int REQUEST_SELECT_ADDR = 1;
	private ShippingListAdapter mShippingListAdapter;
	private CustomDialog mLoadingDailog = null;
	/**
	 * order_id is filled from the submit response; the goods, spec, quantity and cid values come
	 * from the "param" object and are set to empty strings when it is absent.
	 */
	private String order_id = "",mAddressId = "",mGoodsId,mSpecId,mBuyQuantity,mCid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_credit_order_submit);
		//http请求工具类
		mHttp = new MyHttpUtils(this);
		// initData and initView must both run before showOrderDetail, which writes into the views
		// and uses the image loader.
		initData();
		initView();
		// A null or empty extra leaves the screen unfilled and the order fields null.
		String data = getIntent().getStringExtra("data");
		showOrderDetail(data);
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.getDefaultOptions();
		mImageSize = BaseUtils.dp2px(mContext, 80.0F);
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		// 标题
		mTitlebar = findViewById(R.id.titlebar);
		mTitlebar.setTitle("确认订单");
		// 收货地址
		rl_addr = findViewById(R.id.rl_addr);
		tv_addr_username = findViewById(R.id.tv_addr_username);
		tv_addr_phone = findViewById(R.id.tv_addr_phone);
		tv_addr_addr = findViewById(R.id.tv_addr_addr);

		// 商品信息
		ll_goods = findViewById(R.id.ll_goods);

		iv_goods_img_1 = findViewById(R.id.iv_goods_img_1);
		tv_goods_name = findViewById(R.id.tv_goods_name);
		tv_goods_quantity = findViewById(R.id.tv_goods_quantity);
		tv_goods_prices = findViewById(R.id.tv_goods_prices);


		// 配送方式
		ll_shipping = findViewById(R.id.ll_shipping);
		mShippingLv= findViewById(R.id.shippinglist);
        // 商品金额及运费
        tv_goods_price_coin = findViewById(R.id.tv_goods_price_coin);
        tv_shipping = findViewById(R.id.tv_shipping);
        // 所得积分
        tv_credit_count = findViewById(R.id.tv_credit_count);
        // 订单留言
		et_order_leave_msg = findViewById(R.id.et_order_leave_msg);
		// 提交订单
        btn_submit_order = findViewById(R.id.btn_submit_order);
		// 实际支付总金额
        tv_amount = findViewById(R.id.tv_amount);
        tv_saving = findViewById(R.id.tv_saving);


		//地址点击监听
		rl_addr.setOnClickListener(this);
		//提交订单点击监听
		btn_submit_order.setOnClickListener(this);

		mShippingLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 首先全部设为未选中状态
				for (int i = 0; i < shippingList.size(); i++) {
					shippingList.get(i).setChecked(false);
				}
				// 再设置选中位置的状态
				ShippingBean shippingBean = shippingList.get(position);
				if (null != shippingBean) {
					shippingBean.setChecked(true);
					mShippingId = "" + shippingBean.getShipping_id();
					String shippingFee = shippingBean.getFirst_price();
					if (!StringUtils.isEmpty(shippingFee)) {
						// The total is rebuilt from amountTemp, not amount, so switching options
						// never stacks fees: amountTemp "10.00" plus fee "5" gives 15.0, formatted
						// as "15.00". If the fee is set but amountTemp is empty, neither the total
						// nor the fee label changes.
						if (!StringUtils.isEmpty(amountTemp)) {
							double amountDouble = Double.parseDouble(amountTemp);
							double shippingFeeDouble = Double.parseDouble(shippingFee);
							double amountTotal = amountDouble + shippingFeeDouble;

							DecimalFormat df = new DecimalFormat("#.00");
							amount = df.format(amountTotal);

							tv_amount.setText("¥" + amount);
							tv_shipping.setText("+¥" + shippingFee);
						}
					} else {
						// With no fee given, the total falls back to the pre-shipping amount and
						// the fee label shows zero.
						amount = amountTemp;
						tv_amount.setText("¥" + amount);
						tv_shipping.setText("+¥0.00");
					}
				}
				// Redraws the list so that the new checked states appear.
				mShippingListAdapter.notifyDataSetChanged();
			}
		});
	}

	private void showOrderDetail(String data) {
		if (!StringUtils.isEmpty(data)) {
			// The payload is expected as {"data":{...}} with "total", "address", "goods_list",
			// "shipping" and "param" inside.
			JSONObject resultObj = JSON.parseObject(data);
			JSONObject dataObj = resultObj.getJSONObject("data");
			JSONObject totalObj = dataObj.getJSONObject("total");

			// 显示价格信息
			showPriceInfo(totalObj);

			// 默认收货地址
			JSONObject addressObj = dataObj.getJSONObject("address");
			showDefaultAddress(addressObj);

			JSONArray goodsListArray = dataObj.getJSONArray("goods_list");

			// 商品信息
			if (!StringUtils.isEmpty(goodsListArray)) {
				// Only the first goods entry is shown, even when the list holds more.
				JSONObject jobj = goodsListArray.getJSONObject(0);

				OrderGoodsItem item = JSON.parseObject(jobj.toJSONString(), OrderGoodsItem.class);
				// 商品名称
				tv_goods_name.setText(item.getGoods_name());
				// 商品现金价格
				String goodsPrice = jobj.getString("buy_price");
				// 商品积分价格
				String goodsCoin = jobj.getString("coin");
				// 商品数量
				String quantity = jobj.getString("quantity");
				if (StringUtils.isEmpty(quantity)) {
					tv_goods_quantity.setVisibility(View.INVISIBLE);
				} else {
					tv_goods_quantity.setVisibility(View.VISIBLE);
					tv_goods_quantity.setText("X" + quantity);
				}

				// The price line combines the cash price and the credit price, e.g. "¥12 + 300积分".
				tv_goods_prices.setText("¥" + goodsPrice + " + " + goodsCoin + "积分");

				// 商品图片
				String url = ImageLoaderUtils.formatImageUrl(item.getGoods_img(), mImageSize, mImageSize);
				imageLoader.displayImage(url, iv_goods_img_1, options);
			}

			JSONArray shippingListArray = dataObj.getJSONArray("shipping");
			if (!StringUtils.isEmpty(shippingListArray)) {
				// The shipping array is passed on as raw JSON text and parsed into beans there.
				showShippingList(dataObj.getString("shipping"));
			}
			//判断是否有param参数
			String params = dataObj.getString("param");
			// param is first read as a string only to test whether it is present, then read again
			// as an object.
			if (!StringUtils.isEmpty(params)) {
				JSONObject paramObj = dataObj.getJSONObject("param");
				//商品id
				mGoodsId = "" + paramObj.getString("goods_id");
				//规格id
				mSpecId = "" + paramObj.getString("spec_id");
				//购买数量
				mBuyQuantity = "" + paramObj.getString("buy_quantity");
				// Unlike the three fields above, mCid stays null when the key is missing.
				mCid = paramObj.getString("cid");

			}else {
                mGoodsId = "";
                mSpecId = "";
                mBuyQuantity = "";
                mCid = "";
            }
		}
	}


	/** 显示价格信息 */
	private void showPriceInfo(JSONObject totalObj) {
		// 商品金额
        String price = totalObj.getString("goods_price");
		if (!StringUtils.isEmpty(price)) {
            tv_goods_price_coin.setText("¥" + price);
        }

		// 物流费用
        String shipping = totalObj.getString("shipping_fee");
		if (!StringUtils.isEmpty(shipping)) {
            tv_shipping.setText("+¥" + shipping);
        }

		// 所获得积分
        String coin = totalObj.getString("coin");
		if (!StringUtils.isEmpty(coin)) {
            tv_credit_count.setText("+" + coin);
			// mCoinCount is set only when the server sends a non-empty coin value.
			mCoinCount= coin;
        }

		// 实付金额
        amount =  totalObj.getString("goods_amount");
		// Copy of the pre-shipping total, used as the base when the user changes the shipping
		// option.
		amountTemp = amount;

		// 已节省金额
        String saveing = totalObj.getString("saving");
		// The saving line is shown only for a non-zero value; otherwise tv_saving keeps its layout
		// visibility.
		if (!StringUtils.isEmpty(saveing) && !"0.00".equals(saveing) && !"0".equals(saveing)) {
            tv_saving.setVisibility(View.VISIBLE);
            tv_saving.setText("已节省：¥" + saveing);
        }

        tv_amount.setText("¥" + amount);
	}

	/** 显示默认收获地址 */
	private void showDefaultAddress(JSONObject addressObj) {
		// Assumes the "address" object is present; the parsed bean supplies the addr_id used on
		// submit.
		mAddrBean = JSON.parseObject(addressObj.toJSONString(), AddressBean.class);

		setAddrInfo();
	}

	private void showShippingList(String shippingData) {
		shippingList = JSON.parseArray(shippingData, ShippingBean.class);

		if (null != shippingList && shippingList.size() > 0) {
			for (int i = 0; i < shippingList.size(); i++) {
				ShippingBean shippingBean = shippingList.get(i);

				// A default option is pre-checked and its fee is added to amount: amount "20.00"
				// plus fee "8.00" gives "28.00". A fee of "0" or "0.00" skips the arithmetic and
				// shows a zero fee.
				if (1 == shippingBean.getIs_default()) {
					shippingBean.setChecked(true);
					String shippingFee = shippingBean.getFirst_price();

					mShippingId = "" + shippingBean.getShipping_id();

					if (!StringUtils.isEmpty(shippingFee) && !"0.00".equals(shippingFee) && !"0".equals(shippingFee)) {
						if (!StringUtils.isEmpty(amount)) {
							double amountDouble = Double.parseDouble(amount);
							double shippingFeeDouble = Double.parseDouble(shippingFee);
							double amountTotal = amountDouble + shippingFeeDouble;

							DecimalFormat df = new DecimalFormat("#.00");
							amount = df.format(amountTotal);

							tv_amount.setText("¥" + amount);
							tv_shipping.setText("+¥" + shippingFee);
						}
					} else {
						tv_shipping.setText("+¥0.00");
					}
				} else {
					shippingBean.setChecked(false);
				}
			}

			// The adapter exists only when the list is non-empty, and the item click handler
			// depends on it.
			mShippingListAdapter = new ShippingListAdapter(this, shippingList);
			mShippingLv.setAdapter(mShippingListAdapter);
		}
	}


	/** 设置默认收获地址信息 */
	private void setAddrInfo() {
		tv_addr_username.setText(mAddrBean.getConsignee());
		tv_addr_phone.setText(mAddrBean.getPhone_mob());
		// The region name and the street address are joined with no separator.
		tv_addr_addr.setText(mAddrBean.getRegion_name() + mAddrBean.getAddress());
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_order:
				//提交订单按钮点击监听
				submitOrder();
			break;
		case R.id.rl_addr:
			//地址选择监听
			Intent intent = new Intent(mContext, OrderAddressSelectActivity.class);
			// Passes the current address id so that the selection screen knows the active address.
			intent.putExtra("addr_id", mAddrBean.getAddr_id());
			startActivityForResult(intent, REQUEST_SELECT_ADDR);
			break;
		default:
			break;

		}
	}

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// Builds the submit form from state gathered while parsing, with flow_type fixed at "4"
		// and the leave-message text trimmed.
		RequestParams params = new RequestParams();
		params.addBodyParameter("addr_id", mAddrBean.getAddr_id());
		params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
		params.addBodyParameter("shipping_id", mShippingId);
		params.addBodyParameter("flow_type", "4");
		params.addBodyParameter("coin_value",mCoinCount);
		params.addBodyParameter("buy_quantity",mBuyQuantity);
		params.addBodyParameter("goods_id",mGoodsId);
		params.addBodyParameter("spec_id",mSpecId);
		params.addBodyParameter("cid",mCid);
		params.addBodyParameter("postscript",et_order_leave_msg.getText().toString().trim());

		// The callback shows a loading dialog while the request runs and handles navigation on
		// success.
		mHttp.doPost(URLConstants.CREDITS_GOODS_BUY_SUBMIT, params, new ComfirmOrderCallBack());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled selection returns another result code and leaves the current address in
		// place.
		if(resultCode == RESULT_OK && requestCode == REQUEST_SELECT_ADDR){
			// The chosen address arrives as a Serializable under "addrBean" and replaces the
			// current bean.
			mAddrBean = (AddressBean) data.getSerializableExtra("addrBean");
			setAddrInfo();

		}
	}

	/**
	 * 提交订单请求回调
	 *
	 */
	class ComfirmOrderCallBack extends MyHttpCallback{

		@Override
		public void onStart() {
			// The dialog is created once and reused on later submissions.
			if (mLoadingDailog == null) {
				mLoadingDailog = CustomDialog.createDialog(CreditOrderSubmitActivity.this, true, "正在提交...");
			}
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(String result) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject confirmObj = JSON.parseObject(result);
			String status = confirmObj.getString("status");
			final String msg = confirmObj.getString("msg");

			// Only status "1" counts as success; any other status shows the server's msg as a
			// toast and keeps the screen open.
			if("1".equals(status)){
				String dataStr = confirmObj.getString("data");
				final JSONObject dataObj = JSON.parseObject(dataStr);
				String payStatus = dataObj.getString("pay_status");
				String order_amount = dataObj.getString("order_amount");

				// 如果支付状态为success并且结算为0元时，跳转到付款成功界面
				if ("success".equals(payStatus) && ("0".equals(order_amount) || "0.00".equals(order_amount))) {
					String order_sn = ""+dataObj.getString("order_sn");

					Intent finish_intent = new Intent(CreditOrderSubmitActivity.this, PaySuccessActivity.class);
					finish_intent.putExtra("order_sn", order_sn);
					startActivity(finish_intent);
				} else {
					// 结算为非0，跳转到支付中心
					String payStr = dataObj.getString("payment");
					String store_name = dataObj.getString("store_name");
					String order_sn = dataObj.getString("order_sn");
					order_id = dataObj.getString("order_id");

					Intent intent = new Intent(mContext, OrderPayActivity.class);
					intent.putExtra("order_id", order_id);
					intent.putExtra("order_sn", order_sn);
					// An empty order_amount is sent to the payment screen as "0.00".
					if (StringUtils.isEmpty(order_amount)) {
						intent.putExtra("order_amount", "0.00");
					} else {
						intent.putExtra("order_amount", order_amount);
					}
					intent.putExtra("store_name", store_name);
					intent.putExtra("payStr", payStr);
					intent.putExtra("isFromPayView", true);
					startActivity(intent);
				}
				((Activity) mContext).finish();
			}else{
                ToastUtils.shortToast(mContext, msg);
            }

		}
		@Override
		public void onFailure(Throwable e) {
			// A failed request only closes the dialog; no message is shown and the user can submit
			// again.
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}

	}

}
