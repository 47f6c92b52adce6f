/*
 * Shows the logged-in user's shopping cart as a pull-to-refresh list and keeps it in step with the
 * server through GET requests. Each visible resume reloads the list, and inline adapter actions
 * (open detail, edit, add, subtract, delete) send update or delete requests whose callbacks patch
 * the local list and the total, saving and original-price labels. The position of the item being
 * acted on is kept in one shared field that the later callbacks read back. A third request checks
 * order info before checkout and routes to order submission, address entry or a toast.
 */
package cn.bravovex.activity.car;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;
import cn.bravovex.activity.MainActivity;
import cn.bravovex.activity.address.AddressAddActivity;
import cn.bravovex.activity.goods.GoodsDetailActivity;
import cn.bravovex.activity.order.OrderSubmitActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrivel.dualmode.adapter.list.CartListAdapter;
import com.evrivel.dualmode.bean.Goods;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.DialogUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 * 
 */
public class CartActivity extends BaseActivity implements OnClickListener, CartListAdapter.IOnCartListAdapterListener {

	/**
	 * 下拉刷新View
	 */
	private PullToRefreshListView mRefreshView;
	/**
	 * 购物车中商品的数据
	 */
	private List<Goods> mDatas;
	/**
	 * ListView
	 */
	private ListView mListView;

	/**
	 * 购物车适配器
	 */
	private CartListAdapter mAdapter;
	/**
	 * 加载Dialog
	 */
	private CustomDialog mLoadingDailog = null;
	/**
	 * 空购物车布局
	 */
	private LinearLayout ll_empty_cart;
	/**
	 * 立即逛逛 按钮
	 */
	private Button btn_go_around;
	/**
	 * 修改商品数量的可编辑dialog
	 */
	private AlertDialog mEditNumDailog;
	/**
	 * 删除dailog
	 */
	private AlertDialog mDeleteDailog;
	/**
	 * 当前选中的item位置
	 */
	private int mCurItemPos;
	/**
	 * 购物车列表请求返回的回调
	 */
	private GetCartListCallBack mGetCartCallBack;
	/**
	 * 有商品列表时界面
	 */
	private LinearLayout ll_cart_list_view;
	/**
	 * 购物车中增减商品数量时的回调
	 */
	private ChangeGoodsNumCallBack mChangeCallBack;
	/**
	 * VIP专享价总计
	 */
	private TextView tv_vip_total_price;
	/**
	 * 总计节省
	 */
	private TextView tv_total_saveing;
	/**
	 * 本店售价总计
	 */
	private TextView tv_origan_total_price;
	/**
	 * 结算：
	 */
	private TextView tv_buy_count;
	/**
	 * 节省LinearLayout
	 */
	private LinearLayout ll_cart_saving;
	/**
	 * 删除商品的回调
	 */
	private DeleteCarItemCallBack mDeleteCallBack;

	/**
	 * 屏蔽重复点击加减事件
	 */
	private boolean isAddOrSubCarCount;

	/**
	 * 结算 按钮
	 */
	private LinearLayout ll_cart_buy;

	/** 标题 */
	private DualModeTitlebar mTitlebar;

	/**
	 * Read from the launching intent; when true the title bar shows a back icon and the browse
	 * button returns to the main screen and closes this screen instead of only broadcasting.
	 */
	private boolean isFromDetail;

	/**
	 * Shown only around a delete request, created in showProgressDialog and dismissed by the
	 * delete callback.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cart);

		// Must run before initView, because initView hands mAdapter to the list view.
		initData();
		initView();
	}

	private void initData() {
		// Defaults to false when the extra is absent, which hides the back icon.
		isFromDetail = getIntent().getBooleanExtra("isFromDetail", false);
		mHttp = new MyHttpUtils(this);
		mDatas = new ArrayList<Goods>();
		// The adapter holds the same list object as mDatas, so later clear, addAll and remove
		// calls on mDatas followed by notifyDataSetChanged are what refresh the rows.
		mAdapter = new CartListAdapter(mContext, mDatas);
		// Registers this activity to receive the adapter's item actions (detail, edit, add,
		// subtract, delete).
		mAdapter.setListener(this);
		// Each callback is created once and reused for every request of its kind.
		mGetCartCallBack = new GetCartListCallBack();
		mDeleteCallBack = new DeleteCarItemCallBack();
		mChangeCallBack = new ChangeGoodsNumCallBack();

	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		mTitlebar = findViewById(R.id.titlebar);
		mTitlebar.setTitle("购物车");

		if (isFromDetail) {
			mTitlebar.showBackIcon(true);
		} else {
			mTitlebar.showBackIcon(false);
		}
		ll_empty_cart = findViewById(R.id.ll_empty_cart);
		ll_cart_list_view = findViewById(R.id.ll_cart_list_view);
		ll_cart_saving = findViewById(R.id.ll_cart_saving);
		tv_vip_total_price = findViewById(R.id.tv_vip_total_price);
		tv_total_saveing = findViewById(R.id.tv_total_saveing);
		tv_origan_total_price = findViewById(R.id.tv_origan_total_price);
		tv_buy_count = findViewById(R.id.tv_buy_count);
		ll_cart_buy = findViewById(R.id.ll_cart_buy);
		ll_cart_buy.setOnClickListener(this);
		mRefreshView = findViewById(R.id.refresh_listview);
		mListView = mRefreshView.getRefreshableView();
		mListView.setAdapter(mAdapter);
		// 启用下拉事件
		mRefreshView.setMode(Mode.PULL_FROM_START);
		// 刷新事件
		mRefreshView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新重新请求购物车列表
				getCarList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		btn_go_around = findViewById(R.id.btn_go_around);
		btn_go_around.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including return from detail, order or address screens, so the
		// cart is reloaded from the server each time it becomes visible.
		if (UserInfo.getInstance().isLogin()) {
			getCarList();
		} else {// 用户未登录显示购物车为空
			ll_empty_cart.setVisibility(View.VISIBLE);
			ll_cart_list_view.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取购物车的列表
	 */
	private void getCarList() {
		// The user id is appended directly to the list URL with nothing between them.
		String url = URLConstants.CART_LIST_REQUEST_URL + UserInfo.getInstance().getUserId();
		mHttp.doGet(url, mGetCartCallBack);
	}

	/**
	 * 获取购物车列表的返回的数据
	 * 
	 * @param jsonStr
	 *            接口返回的结果字符串
	 */
	private void initCarList(String jsonStr) {
		JSONObject carObject = JSON.parseObject(jsonStr);
		String goods_list = carObject.getString("goods_list");
		// The list is carried under "goods_list" and parsed as its own array before being mapped
		// to Goods beans.
		JSONArray goods_array = JSON.parseArray(goods_list);
		// When the array counts as empty the empty-cart layout replaces the list and local data is
		// cleared, so no stale rows stay behind the hidden list.
		if (StringUtils.isEmpty(goods_array)) {
			ll_empty_cart.setVisibility(View.VISIBLE);
			ll_cart_list_view.setVisibility(View.GONE);
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		} else {
			ll_empty_cart.setVisibility(View.GONE);
			ll_cart_list_view.setVisibility(View.VISIBLE);
			// 把数据解析到bean中
			List<Goods> goods = JSON.parseArray(goods_array.toJSONString(), Goods.class);
			mDatas.clear();
			mDatas.addAll(goods);
			// The checkout count is the number of distinct cart rows, not the sum of quantities;
			// three rows of two units each shows "(3)".
			tv_buy_count.setText("(" + mDatas.size() + ")");
			mAdapter.notifyDataSetChanged();
			// Totals are only updated when the cart has items; an empty cart leaves the total
			// labels as they were, hidden along with the list layout.
			JSONObject totalObj = carObject.getJSONObject("total");
			// 显示总计价钱和本店售价与节省
			showGoodTotalPriceAndPay(totalObj);
		}
	}

	/**
	 * 显示总计
	 */
	public void showGoodTotalPriceAndPay(JSONObject totalObject) {
		// Reads goods_amount as the VIP total and goods_price as the regular total; both are
		// displayed with a yen prefix exactly as the server formats them.
		String vipTotalPrice = totalObject.getString("goods_amount");
		String goodPrice = totalObject.getString("goods_price");
		tv_vip_total_price.setText("¥" + vipTotalPrice);
		String saveingTotalPrice = totalObject.getString("saving");
		// The saving row and the struck-through regular price show only for a real saving; "12.50"
		// shows both, while an empty value, "0" or "0.00" hides both.
		if (!StringUtils.isEmpty(saveingTotalPrice) && !"0".equals(saveingTotalPrice) && !"0.00".equals(saveingTotalPrice)) {
			tv_total_saveing.setText("¥" + saveingTotalPrice);
			ll_cart_saving.setVisibility(View.VISIBLE);
			tv_origan_total_price.setVisibility(View.VISIBLE);
			tv_origan_total_price.setText("¥" + goodPrice);
			// 加删除线
			tv_origan_total_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		} else {
			ll_cart_saving.setVisibility(View.GONE);
			tv_origan_total_price.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go_around:
			/** 立即逛逛 */
			if (isFromDetail) {
				Intent intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
				// The broadcast goes out after MainActivity is started so the main screen can
				// switch its visible page.
				sendBroadcast(new Intent("cn.bravovex.activity.MainActivity.action.changeview"));
				finish();
			} else {
				sendBroadcast(new Intent("cn.bravovex.activity.MainActivity.action.changeview"));
			}
			break;
		case R.id.ll_cart_buy:
			/** 结算 */
			String url = URLConstants.GET_ORDER_INFO_URL + UserInfo.getInstance().getUserId();
			// A new callback object is made per checkout click, unlike the list, change and delete
			// callbacks.
			mHttp.doGet(url, new OrderInfoHandlerCallBack());
			break;

		default:
			break;
		}
	}

	/**
	 * 显示商品详情
	 */
	@Override
	public void showGoodsDetail(int pos) {
		// pos indexes mDatas directly, so it must match the adapter row order.
		Goods goods = mDatas.get(pos);
		Intent intent = new Intent(mContext, GoodsDetailActivity.class);
		intent.putExtra("goods_id", goods.getGoods_id());
		startActivity(intent);
	}

	/**
	 * 编辑商品数量
	 */
	@Override
	public void editGoodsNum(int pos) {
		// Stored for ChangeGoodsNumCallBack, which patches this row once the server answers.
		mCurItemPos = pos;
		final Goods goods = mDatas.get(pos);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = View.inflate(mContext, R.layout.dlg_goods_num_edit, null);
		final EditText et_num = view.findViewById(R.id.et_goods_num);
		// Prefills the current quantity and moves the cursor to the end.
		et_num.setText("" + goods.getQuantity());
		et_num.setSelection(et_num.length());
		et_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Strips leading zeros: a lone "0" is cleared, and "05" becomes "5"; since setText
				// fires this watcher again, "005" goes to "05" and then to "5".
				if (s.length() == 1) {
					if (s.toString().equals("0")) {
						et_num.setText("");
					}
				} else if (s.length() > 1) {
					String str = s.toString();
					if (str.startsWith("0")) {
						str = str.substring(str.indexOf("0") + 1);
						et_num.setText(str);
					}
				}
			}
		});
		Button btn_ok = view.findViewById(R.id.btn_ok);
		Button btn_cancel = view.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String numStr = et_num.getText().toString();
				// An empty field is rejected with a toast and the dialog stays open; a value is
				// sent as the new absolute quantity, not as a difference.
				if (StringUtils.isEmpty(numStr)) {
					ToastUtils.shortToast(mContext, R.string.good_no_number);
				} else {
					int num = Integer.valueOf(numStr);
					String url = URLConstants.CART_UPDATE_REQUEST_URL + "&user_id=" + UserInfo.getInstance().getUserId() + "&shopping_id=" + goods.getShopping_id() + "&goods_id=" + goods.getGoods_id()
							+ "&quantity=" + num;
					mHttp.doGet(url, mChangeCallBack);
					// The dialog closes as soon as the request is sent, before the reply arrives.
					mEditNumDailog.dismiss();
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditNumDailog.dismiss();
			}
		});
		ImageView btn_add = view.findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String numStr = et_num.getText().toString();
				// An empty field counts as 0, so pressing add on an empty field gives 1.
				int num = 0;
				if (!StringUtils.isEmpty(numStr)) {
					num = Integer.valueOf(numStr);
				}
				et_num.setText("" + (num + 1));
				et_num.setSelection(et_num.length());
			}
		});
		ImageView btn_sub = view.findViewById(R.id.btn_sub);
		btn_sub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String numStr = et_num.getText().toString();
				int num = 0;
				if (!StringUtils.isEmpty(numStr)) {
					num = Integer.valueOf(numStr);
				}
				// Does not go below 1 from a positive value; from an empty field num stays 0, and
				// the watcher then clears the "0" back to empty.
				if (num > 1) {
					num = num - 1;
				}
				et_num.setText("" + num);
				et_num.setSelection(et_num.length());
			}
		});
		// A new dialog is built for every edit and stored in the field that the button listeners
		// above read when clicked.
		mEditNumDailog = builder.create();
		mEditNumDailog.setView(view, 0, 0, 0, 0);
		mEditNumDailog.show();
	}

	/**
	 * 删除商品
	 */
	@Override
	public void deleteGoods(int pos) {
		mCurItemPos = pos;
		showDeleteDialog();
	}

	/**
	 * 添加商品数量
	 */
	@Override
	public void addGoodsNum(int pos) {
		// isAddOrSubCarCount blocks further add or subtract taps until ChangeGoodsNumCallBack
		// clears it on success or failure, so only one quantity change is in flight at a time.
		if (!isAddOrSubCarCount) {
			isAddOrSubCarCount = true;
			mCurItemPos = pos;
			Goods goods = mDatas.get(pos);
			// The request carries the absolute new quantity, current quantity plus one, not an
			// increment.
			int addnum = goods.getQuantity();
			addnum++;
			String url = URLConstants.CART_UPDATE_REQUEST_URL + "&user_id=" + UserInfo.getInstance().getUserId() + "&shopping_id=" + goods.getShopping_id() + "&goods_id=" + goods.getGoods_id()
					+ "&quantity=" + addnum;
			mHttp.doGet(url, mChangeCallBack);
		}
	}

	/**
	 * 减少商品数量
	 */
	@Override
	public void subGoodsNum(int pos) {
		if (!isAddOrSubCarCount) {
			isAddOrSubCarCount = true;
			mCurItemPos = pos;
			Goods goods = mDatas.get(pos);
			int subnum = goods.getQuantity();
			subnum--;
			// A quantity of 1 is not reduced to 0; the guard flag is released at once because no
			// request, and so no callback, will clear it.
			if (subnum < 1) {
				isAddOrSubCarCount = false;
			} else {
				String url = URLConstants.CART_UPDATE_REQUEST_URL + "&user_id=" + UserInfo.getInstance().getUserId() + "&shopping_id=" + goods.getShopping_id() + "&goods_id=" + goods.getGoods_id()
						+ "&quantity=" + subnum;
				mHttp.doGet(url, mChangeCallBack);
			}
		}
	}

	/**
	 * 显示删除商品的对话框
	 */
	private void showDeleteDialog() {
		// The dialog is built once and reused, so its click handler must look up the item through
		// mCurItemPos at click time rather than capture one item.
		if (mDeleteDailog == null) {
			mDeleteDailog = DialogUtils.getDeleteDialog(mContext, getString(R.string.dlg_delete_cart), new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDeleteDailog.dismiss();
					// The progress dialog is opened here because DeleteCarItemCallBack does not
					// show one in onStart.
					showProgressDialog();
					// 仍然从mDatas中获取点击的item
					String shopping_id = mDatas.get(mCurItemPos).getShopping_id();
					String url = URLConstants.CART_DELETE_REQUEST_URL + "&shopping_id=" + shopping_id + "&user_id=" + UserInfo.getInstance().getUserId();
					mHttp.doGet(url, mDeleteCallBack);
				}
			});
		}
		mDeleteDailog.show();
	}

	private void showProgressDialog() {
		mProgressDialog = ProgressDialog.show(mContext, getString(R.string.dlg_title_tip), getString(R.string.dlg_wait_tip));
	}

	/**
	 * 修改 购物车中某一项之后，更新数据到mDatas中
	 */
	private void updateCartItem(int pos, JSONObject jobj) {
		// Patches the existing Goods object in place with the server's quantity, exist, price,
		// buy_price and subtotal, keeping the rest of the row and its position.
		Goods goods = mDatas.get(pos);
		goods.setQuantity(jobj.getInteger("quantity"));
		goods.setExist(jobj.getInteger("exist"));
		goods.setPrice(jobj.getString("price"));
		goods.setBuy_price(jobj.getString("buy_price"));
		goods.setSubtotal(jobj.getString("subtotal"));
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 访问获取购物车列表请求后的回调
	 * 
	 */
	class GetCartListCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			// mLoadingDailog is shared with the other callbacks; each onStart replaces it with a
			// new dialog.
			mLoadingDailog = CustomDialog.createDialog(CartActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(String result) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			mRefreshView.onRefreshComplete();
			initCarList(result);
		}

		@Override
		public void onFailure(Throwable e) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			mRefreshView.onRefreshComplete();
		}
	}

	/**
	 * 购物车中商品数量的回调,用于加减法和修改商品数量
	 * 
	 */
	class ChangeGoodsNumCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(CartActivity.this, true, "正在提交...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(String result) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject resultObject = JSON.parseObject(result);
			int status = resultObject.getIntValue("status");
			if (status == 1) {// 修改成功
				JSONArray dataArray = resultObject.getJSONArray("goods_list");
				//更新刷新一条
				JSONObject carJObj = dataArray.getJSONObject(mCurItemPos);
				updateCartItem(mCurItemPos, carJObj);
				//更新总价
				JSONObject totalObj = resultObject.getJSONObject("total");
				showGoodTotalPriceAndPay(totalObj);
			} else if (-1 == status) {// 库存不足
				ToastUtils.shortToast(mContext, "亲，库存不足哦");
			} else {// 修改失败
				ToastUtils.shortToast(mContext, "亲，修改失败呢");
			}
			isAddOrSubCarCount = false;
		}

		@Override
		public void onFailure(Throwable e) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			isAddOrSubCarCount = false;
		}
	}

	/**
	 * 删除商品后的回调
	 * 
	 */
	class DeleteCarItemCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(String result) {
			mProgressDialog.dismiss();
			JSONObject resultObject = JSON.parseObject(result);
			if (resultObject.getIntValue("status") == 1) {
				JSONObject dataJobj = resultObject.getJSONObject("date");
				JSONArray dataArray = dataJobj.getJSONArray("goods_list");
				// If the server reports no remaining goods the whole cart switches to the empty
				// layout instead of removing one row.
				if (StringUtils.isEmpty(dataArray)) {
					ll_empty_cart.setVisibility(View.VISIBLE);
					ll_cart_list_view.setVisibility(View.GONE);
					mDatas.clear();
					mAdapter.notifyDataSetChanged();
				} else {
					// Removes only the row at mCurItemPos locally rather than reloading the list,
					// then refreshes the count and totals from the reply.
					mDatas.remove(mCurItemPos);
					tv_buy_count.setText("(" + mDatas.size() + ")");
					mAdapter.notifyDataSetChanged();
					JSONObject totalObj = dataJobj.getJSONObject("total");
					// 显示总计价钱和本店售价与节省
					showGoodTotalPriceAndPay(totalObj);
				}
			} else {
				// On a non-1 status the local list is left untouched.
				ToastUtils.shortToast(mContext, "抱歉，删除失败");
			}
		}

		@Override
		public void onFailure(Throwable e) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 订单信息请求后的回调
	 * 
	 */
	class OrderInfoHandlerCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(CartActivity.this, true, "正在提交...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(String resultStr) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject orderObj = JSON.parseObject(resultStr);
			String order_status = orderObj.getString("status");
			String msgTip = orderObj.getString("msg");
			if ("1".equals(order_status)) {
				Intent intent = new Intent(mContext, OrderSubmitActivity.class);
				intent.putExtra("isFromCart", true);
				// The raw response string is forwarded whole for OrderSubmitActivity to parse.
				intent.putExtra("result", resultStr);
				startActivity(intent);
			} else if ("-2".equals(order_status)) {// 提交订单时需要地址信息
				// Status "-2" means an address is needed, so address entry opens with a flag
				// marking it as part of order submission.
				Intent address_intent = new Intent(mContext, AddressAddActivity.class);
				address_intent.putExtra("isOrderSumbit", true);
				startActivity(address_intent);
			} else {
				// Any other status shows the server's msg text as the toast.
				ToastUtils.shortToast(mContext, msgTip);
			}
		}

		@Override
		public void onFailure(Throwable e) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}

}
