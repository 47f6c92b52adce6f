/*
 * Shows one credits-shop item and lets the user redeem it with credits. onCreate reads the cid and
 * goodsId extras, builds the views and requests the detail; GetGoodsDetailCallBack then fills the
 * fields that later steps read: resultObj, mSpec_qty, mGoodsSingleCoin, mTotalStock and
 * mUserCanUseCoin. mSpec_qty picks the purchase path: at 0 the inline quantity stepper and
 * changeGoodsWithCredits post the order directly, otherwise a spec popup calls back into
 * onBuyGoods and creditBuyGoods. A successful purchase response opens CreditOrderSubmitActivity,
 * and a successful login return reloads the detail.
 */
package cn.bravovex.activity.creditshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;
import cn.bravovex.activity.car.CartActivity;
import cn.bravovex.activity.login.LoginActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.creditshop.CreditsGoodsDetailView;
import com.evrivel.dualmode.view.creditshop.SelectCreditsGoodsAttrPopupWindow;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import org.xutils.http.RequestParams;

/**
 * Description:积分兑换商品详情页
 */
public class CreditGoodDetailActivity extends BaseActivity
		implements View.OnClickListener, SelectCreditsGoodsAttrPopupWindow.IOnPopupWindowListener, DualModeTitlebar.ITitleBarListener {
	
	private DualModeTitlebar mTitlebar;

	private CreditsGoodsDetailView scrollView;
	private TextView tv_change_goods;

	private RelativeLayout rl_number;
	private LinearLayout ll_goods_price_coin;
	private TextView tv_price_coin;

	//当前兑换商品的专辑id
	private String mcId, goodsId;
	private SelectCreditsGoodsAttrPopupWindow proAttPopupWindow;

	private EditText et_credit_number;
	private TextView tv_plus, tv_minus;

	/**
	 * Whole detail response from the last successful load; scrollView renders it and the spec
	 * popup is built from it.
	 */
	private JSONObject resultObj;
	/**
	 * spec_qty from the detail info; 0 (also the value before any response) selects the no-spec
	 * path in changeGoodsWithCredits and dispatchKeyEvent.
	 */
	private int mSpec_qty;

	/**
	 * Stock from the detail; it caps the plus button, and 0 blocks redemption on the no-spec path.
	 */
	private int mTotalStock;

	/**
	 * Request code for LoginActivity; onActivityResult reloads only when this code comes back with
	 * RESULT_OK.
	 */
	private final int REQUEST_LOGIN = 1;
	//用户可用积分
	private int mUserCanUseCoin = 0;
	//单件商品所需积分
	private int mGoodsSingleCoin = 0;
	/**
	 * Shared by both callbacks; each onStart replaces it, so only the most recent dialog is
	 * reachable for dismissal.
	 */
	private CustomDialog mLoadingDailog = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_credits_shop_goods_detail);
		mHttp = new MyHttpUtils(this);

		// If an extra is absent, string concatenation puts the text "null" into the URL and post
		// bodies.
		mcId = getIntent().getStringExtra("cid");
		goodsId = getIntent().getStringExtra("goodsId");
		initView();
		getGoodsDetail();
	}


	private void initView() {
		findViewById();

		mTitlebar.setTitle("积分购");
		mTitlebar.showBackIcon(true);
		mTitlebar.showGoHomeIcon(true);
		mTitlebar.setListener(this);

		tv_change_goods.setOnClickListener(this);
		tv_plus.setOnClickListener(this);
		tv_minus.setOnClickListener(this);
		// Comes after setOnClickListener, which makes the view clickable again; the button stays
		// disabled until a detail load succeeds.
		tv_change_goods.setClickable(false);
		scrollView.initView();
	}

	private void findViewById() {
		mTitlebar = findViewById(R.id.titlebar);
		scrollView = findViewById(R.id.goods_detail_view);
		tv_change_goods = findViewById(R.id.tv_change_goods);

		rl_number = findViewById(R.id.rl_number);
		ll_goods_price_coin = findViewById(R.id.ll_goods_price_coin);
		tv_price_coin = findViewById(R.id.tv_price_coin);

		tv_plus = findViewById(R.id.tv_credit_plus);
		et_credit_number = findViewById(R.id.et_credit_number);
		tv_minus = findViewById(R.id.tv_credit_minus);
	}


	private void getGoodsDetail() {
		String url;
		// user_id is appended only for a logged-in user; guests request by cid alone.
		if (UserInfo.getInstance().isLogin()) {
			url = URLConstants.CREDITS_GOODS_DETIAL + "&cid=" + mcId + "&user_id=" +
					UserInfo.getInstance().getUserId();
		} else {
			url = URLConstants.CREDITS_GOODS_DETIAL + "&cid=" + mcId;
		}
		mHttp.doGet(url, new GetGoodsDetailCallBack());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_change_goods:
				//兑换商品
				changeGoodsWithCredits();
				break;
			case R.id.tv_credit_minus:
				// Empty text is reset to 1 while minusNum stays 0, so nothing is decremented; the
				// count never goes below 1, e.g. "3" becomes "2" and "1" stays.
				int minusNum = 0;
				String minusNumStr = et_credit_number.getText().toString();
				if (!StringUtils.isEmpty(minusNumStr)) {
					minusNum = Integer.parseInt(minusNumStr);
				} else {
					et_credit_number.setText(String.valueOf(1));
				}
				if (minusNum > 1) {
					et_credit_number.setText(String.valueOf(--minusNum));
					// Puts the cursor after the new digits, since setText moves it to the start.
					et_credit_number.setSelection(et_credit_number.length());
				}
				break;
			case R.id.tv_credit_plus:
				// Empty text counts as 0, so plus gives "1"; the count stops at mTotalStock, e.g.
				// with stock 5 a "5" stays "5".
				int num = 0;
				String numStr = et_credit_number.getText().toString();
				if (!StringUtils.isEmpty(numStr)) {
					num = Integer.parseInt(numStr);
				}
				if (num < mTotalStock) {
					et_credit_number.setText(String.valueOf(++num));
					et_credit_number.setSelection(et_credit_number.length());
				}
				break;
		}
	}

	private void changeGoodsWithCredits() {
		if (mSpec_qty == 0) {
			// Guests get stored credentials cleared and are sent to login for a result, after
			// which the detail reloads.
			if (!UserInfo.getInstance().isLogin()) {
				//登录
				UserInfo.getInstance().setUserName(null);
				UserInfo.getInstance().setLogin(false);
				UserInfo.getInstance().setUserId(null);
				UserInfo.getInstance().setPassword(null);
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("isFromDetail", true);
				startActivityForResult(intent, REQUEST_LOGIN);
			} else {
				// Stock is checked before the typed quantity, so an empty stock wins over any
				// other message.
				if (mTotalStock == 0) {
					ToastUtils.shortToast(mContext, "亲，不好意思，库存不足了");
				} else {
					String quantity = et_credit_number.getText().toString().trim();
					if (StringUtils.isEmpty(quantity) || quantity.equals("0")) {
						ToastUtils.shortToast(mContext, R.string.good_no_number);
					} else if (mUserCanUseCoin < mGoodsSingleCoin * Integer.parseInt(quantity)) {
						//积分不足,可以使用的积分少于所需要的积分
						if (Integer.parseInt(quantity) == 1) {
							ToastUtils.shortToast(mContext, "亲，您的积分不够兑换宝贝哦");
						} else {
							ToastUtils.shortToast(mContext, "亲，您的积分不够兑换" + quantity + "件宝贝哦");
						}
					} else {
						//兑换商品
						RequestParams params = new RequestParams();
						params.addBodyParameter("cid", mcId);
						params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
						params.addBodyParameter("purchase_quantity", "" + quantity);
						// Empty spec_id because this path has no spec selection.
						params.addBodyParameter("spec_id", "");
						params.addBodyParameter("goods_id", "" + goodsId);
						params.addBodyParameter("coin_buy", "1");
						mHttp.doPost(URLConstants.CREDITS_GOODS_BUY, params, new CreditBuyCallBack());
					}
				}
			}
		} else {
			// The popup is created once, from the resultObj present at that moment, and is reused
			// on later taps even after a reload.
			if (proAttPopupWindow == null) {
				proAttPopupWindow = new SelectCreditsGoodsAttrPopupWindow(mContext, resultObj);
				proAttPopupWindow.setListener(this);
				// 设置点击窗口外边窗口消失
				proAttPopupWindow.setFocusable(true);
				// 设置软键盘状态
				proAttPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
				// 再设置模式，和Activity的一样，覆盖，调整大小。
				proAttPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
			proAttPopupWindow.showAtLocation((View) findViewById(R.id.rootview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	@Override
	public void onBuyGoods(int quantity, String spec_id) {
		creditBuyGoods(quantity, spec_id);
	}

	@Override
	public void onBuyGoods(int quantity) {
		creditBuyGoods(quantity, "");
	}

	private void creditBuyGoods(int quantity, String spec_id) {
		// A zero or negative quantity is rejected; clearing isAdding on the popup lets it submit
		// again.
		if (quantity <= 0) {
			ToastUtils.shortToast(mContext, R.string.good_no_number);
			if (proAttPopupWindow != null && proAttPopupWindow.isShowing()) {
				proAttPopupWindow.isAdding = false;
			}
		} else if (mUserCanUseCoin < mGoodsSingleCoin * quantity) {
			//积分不足,可以使用的积分少于所需要的积分
			if (quantity == 1) {
				ToastUtils.shortToast(mContext, "亲，您的积分不够兑换宝贝哦");
			} else {
				ToastUtils.shortToast(mContext, "亲，您的积分不够兑换" + quantity + "件宝贝哦");
			}
			if (proAttPopupWindow != null && proAttPopupWindow.isShowing()) {
				proAttPopupWindow.isAdding = false;
			}
		} else {
			//兑换商品
			RequestParams params = new RequestParams();
			params.addBodyParameter("cid", mcId);
			params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
			params.addBodyParameter("purchase_quantity", "" + quantity);
			params.addBodyParameter("spec_id", spec_id);
			params.addBodyParameter("goods_id", "" + goodsId);
			params.addBodyParameter("coin_buy", "" + 1);
			mHttp.doPost(URLConstants.CREDITS_GOODS_BUY, params, new CreditBuyCallBack());
		}
	}

	@Override
	public void onGoToLogin() {
		//登录
		UserInfo.getInstance().setUserName(null);
		UserInfo.getInstance().setLogin(false);
		UserInfo.getInstance().setUserId(null);
		UserInfo.getInstance().setPassword(null);
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("isFromDetail", true);
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	@Override
	public void onCartIconClick() {
		//去购物车页面
		if (!UserInfo.getInstance().isLogin()) {
			//登录
			UserInfo.getInstance().setUserName(null);
			UserInfo.getInstance().setLogin(false);
			UserInfo.getInstance().setUserId(null);
			UserInfo.getInstance().setPassword(null);
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("isFromDetail", true);
			startActivityForResult(intent, REQUEST_LOGIN);
		} else {
			Intent intent = new Intent(mContext, CartActivity.class);
			intent.putExtra("isFromDetail", true);
			startActivity(intent);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On the no-spec path, while the input method is active, Enter only hides the keyboard and
		// is consumed; otherwise dispatch is normal.
		if (mSpec_qty == 0) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				//回车键
				InputMethodManager inputMethodManager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(inputMethodManager.isActive()){
					inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(), 0);
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void showMessage(String msg) {
		ToastUtils.shortToast(mContext, msg);
	}

	@Override
	public void onDismiss() {
	}



	/**
	 * 处理登录界面跳转过来的数据</p>
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled login or any other request code leaves the page as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_LOGIN) {
				//重新刷新页面
				getGoodsDetail();
			}
		}
	}




	class GetGoodsDetailCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(CreditGoodDetailActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(String result) {
			// The dialog is dismissed before parsing, so a malformed response cannot leave it
			// showing.
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			resultObj = JSON.parseObject(result);
			String status = resultObj.getString("status");
			String msg = resultObj.getString("msg");
			// Here status is compared as the string "1", while CreditBuyCallBack reads it as an
			// int.
			if ("1".equals(status)) {
				JSONObject dataObj = resultObj.getJSONObject("data");
				JSONObject infoObj = dataObj.getJSONObject("info");
				mSpec_qty = infoObj.getIntValue("spec_qty");
				String coin = "" + infoObj.getString("coin");
				if (!StringUtils.isEmpty(coin)) {
					// Per-item credit cost; when the string is empty the earlier value is kept.
					mGoodsSingleCoin = Integer.parseInt(coin);
				}

				// The no-spec path shows the quantity stepper, the spec path shows price plus
				// credits instead, e.g. price "9.90" and coin "200" give "¥9.90+ 200".
				if (mSpec_qty == 0) {
					rl_number.setVisibility(View.VISIBLE);
					ll_goods_price_coin.setVisibility(View.GONE);
				} else {
					rl_number.setVisibility(View.GONE);
					ll_goods_price_coin.setVisibility(View.VISIBLE);
					String price = infoObj.getString("price");
					tv_price_coin.setText("¥" + price + "+ " + coin);
				}

				mTotalStock = infoObj.getIntValue("stock");
				scrollView.setViewData(resultObj);

				// The redeem button becomes usable only here; a failed or rejected load leaves it
				// disabled.
				tv_change_goods.setClickable(true);
				// Available credits come from data itself, not from the info object.
				mUserCanUseCoin = dataObj.getIntValue("can_use_coin");
			} else {
				ToastUtils.shortToast(mContext, msg);
			}
		}

		@Override
		public void onFailure(Throwable t) {
			// A network failure only closes the dialog; no message is shown and the button stays
			// disabled.
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}


	//发起积分兑换请求
	class CreditBuyCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(CreditGoodDetailActivity.this, true, "正在兑换...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(String resultStr) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			// This local shadows the field, so a purchase response never replaces the detail data
			// the popup and view use.
			JSONObject resultObj = JSON.parseObject(resultStr);
			int status = resultObj.getIntValue("status");
			String message = resultObj.getString("msg");
			if (status == 1) {
				Intent intent = new Intent(CreditGoodDetailActivity.this, CreditOrderSubmitActivity.class);
				intent.putExtra("cid", mcId);
				// The order screen receives the raw purchase response string along with cid.
				intent.putExtra("data", resultStr);
				startActivity(intent);
			} else {
				ToastUtils.shortToast(mContext, message);
			}
			// Whatever the status, the popup's isAdding flag is cleared and the popup is closed.
			if (proAttPopupWindow != null) {
				proAttPopupWindow.isAdding = false;
				proAttPopupWindow.dismiss();
			}
		}

		@Override
		public void onFailure(Throwable t) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			// On failure the popup stays open with isAdding cleared, so the user can retry.
			if (proAttPopupWindow != null) {
				proAttPopupWindow.isAdding = false;
			}
		}
	}
}
