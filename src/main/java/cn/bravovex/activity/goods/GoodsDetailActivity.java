/*
 * Shows one goods item. It reads goods_id from the intent, loads the detail with a GET (adding
 * user_id when logged in), fills GoodsDetailView, and only then makes the favorite and add-to-cart
 * buttons clickable. Both buttons and the cart icon send a logged-out user to LoginActivity for a
 * result, after clearing the stored user fields. A successful login recreates the activity, so the
 * detail is fetched again with user_id. The cart badge is refreshed on every resume and after each
 * successful add, and set to 0 when logged out. Replies are JSON where status "1" means success
 * and msg holds the text to show.
 */
package cn.bravovex.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.evrivel.dualmode.view.GoodsDetailView;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import org.xutils.http.RequestParams;

/**
 * 商品详情页
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener, DualModeTitlebar.ITitleBarListener {

	private DualModeTitlebar mTitlebar;
	private GoodsDetailView mDetailView;
	private TextView tv_add_favorite, tv_add_cart;

	private String goodsId;
	/**
	 * Request code that onActivityResult checks to recognise the return from LoginActivity.
	 */
	private final int REQUEST_LOGIN = 1;
	/**
	 * Created in each detail request's onStart; dismissed on success or failure.
	 */
	private CustomDialog mLoadingDailog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_goods_detail);
		mHttp = new MyHttpUtils(this);

		// Used in the detail URL and as goods_id in the favorite and cart posts.
		goodsId = getIntent().getStringExtra("goods_id");
		initView();
		getGoodsDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (UserInfo.getInstance().isLogin()) {
			// Runs on every return to this screen, so the badge also reflects cart changes made on
			// other screens.
			getCartCount();
		} else {
			mTitlebar.setCartQuantity(0);
		}
	}

	private void initView() {
		mTitlebar = findViewById(R.id.titlebar);
		mTitlebar.setTitle("商品详情");
		mTitlebar.showCartIcon(true);
		mTitlebar.setListener(this);

		mDetailView = findViewById(R.id.goods_detail_view);
		tv_add_favorite = findViewById(R.id.tv_add_favorite);
		tv_add_cart = findViewById(R.id.tv_add_cart);
		tv_add_favorite.setOnClickListener(this);
		tv_add_cart.setOnClickListener(this);
		// The buttons stay inert until the detail loads.
		tv_add_favorite.setClickable(false);
		tv_add_cart.setClickable(false);
		// Must run before the first layout pass, which reads the two pages.
		mDetailView.initView();
	}

	private void getGoodsDetail() {
		String url = URLConstants.GOODS_DETAIL_URL + goodsId;
		if (UserInfo.getInstance().isLogin()) {
			// Member prices need user_id.
			url = url + "&user_id=" + UserInfo.getInstance().getUserId();
		}
		mHttp.doGet(url, new GetGoodsDetailCallBack());
	}

	private void getCartCount() {
		// Called only when logged in: from onResume after the isLogin check, and from
		// AddCartCallBack after a successful add.
		mHttp.doGet(URLConstants.GET_CART_COUNT + "&user_id=" + UserInfo.getInstance().getUserId(), new GetCartCountCallBack());
	}

	private void goToLogin() {
		// The login fields are cleared first; LoginActivity is then opened with isFromDetail=true,
		// and its result comes back to onActivityResult under REQUEST_LOGIN.
		UserInfo.getInstance().setUserName(null);
		UserInfo.getInstance().setLogin(false);
		UserInfo.getInstance().setUserId(null);
		UserInfo.getInstance().setPassword(null);
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("isFromDetail", true);
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	@Override
	public void onClick(View v) {
		// Covers both buttons: a logged-out tap goes only to login and posts nothing.
		if (!UserInfo.getInstance().isLogin()) {
			goToLogin();
			return;
		}
		// user_id and goods_id are common to both requests; only the cart case adds quantity.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
		params.addBodyParameter("goods_id", goodsId);
		switch (v.getId()) {
			case R.id.tv_add_favorite:
				mHttp.doPost(URLConstants.getUrl(URLConstants.APP.FAVORITE, URLConstants.Action.ADD), params, new AddFavoriteCallBack());
				break;
			case R.id.tv_add_cart:
				// The quantity is the typed text from the first page of the detail view. For
				// example, an empty field or "0" shows the good_no_number toast, while "2" is
				// posted as quantity=2.
				String quantity = mDetailView.getDetailFirstView().getEt_number().getText().toString().trim();
				if (StringUtils.isEmpty(quantity) || quantity.equals("0")) {
					ToastUtils.shortToast(mContext, R.string.good_no_number);
				} else {
					params.addBodyParameter("quantity", quantity);
					mHttp.doPost(URLConstants.CART_ADD_REQUEST_URL, params, new AddCartCallBack());
				}
				break;
		}
	}

	@Override
	public void onCartIconClick() {
		if (!UserInfo.getInstance().isLogin()) {
			goToLogin();
		} else {
			Intent intent = new Intent(mContext, CartActivity.class);
			intent.putExtra("isFromDetail", true);
			startActivity(intent);
		}
	}

	/**
	 * 登录返回后重新加载页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or other result leaves the page as it was.
		if (resultCode == RESULT_OK && requestCode == REQUEST_LOGIN) {
			// The views take their data once, so the page is rebuilt and loaded again with user_id.
			recreate();
		}
	}

	class GetGoodsDetailCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(GoodsDetailActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(String result) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject resultObj = JSON.parseObject(result);
			// On status "1" the data object fills the view and the buttons become clickable; any
			// other status shows msg and the buttons stay inert.
			if ("1".equals(resultObj.getString("status"))) {
				mDetailView.setViewData(resultObj.getJSONObject("data"));
				tv_add_favorite.setClickable(true);
				tv_add_cart.setClickable(true);
			} else {
				ToastUtils.shortToast(mContext, resultObj.getString("msg"));
			}
		}

		@Override
		public void onFailure(Throwable t) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}

	class GetCartCountCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(String result) {
			// fastjson's getIntValue returns 0 when data is absent, which clears the badge.
			mTitlebar.setCartQuantity(JSON.parseObject(result).getIntValue("data"));
		}
	}

	class AddCartCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(String result) {
			JSONObject resultObj = JSON.parseObject(result);
			// msg is shown whatever the status; the cart count is refreshed only on status "1".
			ToastUtils.shortToast(mContext, resultObj.getString("msg"));
			if ("1".equals(resultObj.getString("status"))) {
				getCartCount();
			}
		}
	}

	class AddFavoriteCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(String result) {
			// msg is shown for any status.
			ToastUtils.shortToast(mContext, JSON.parseObject(result).getString("msg"));
		}
	}
}
