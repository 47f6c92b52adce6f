/*
 * Pays one order. The intent supplies the order id, serial number, amount, store name and the
 * payment methods. initData builds mPayList and checks its first entry, initView shows the list
 * through PayListAdapter, and a row tap keeps exactly one entry checked. Pressing pay reads the
 * checked code and posts either to ORDER_PAY_URL or to the gateway URL. A status "1" reply opens
 * PaySuccessActivity and closes this screen; any other status shows msg.
 */
package cn.bravovex.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.adapter.list.PayListAdapter;
import com.evrivel.dualmode.bean.PayListBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.CustomProgressDialog;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 支付中心. The methods come from "payStr" (order submit) or from the order's own "payment_code"
 * (order list). Balance and cash on delivery are settled by the shop server, any other method by
 * the bank's gateway.
 */
public class OrderPayActivity extends BaseActivity implements View.OnClickListener {

	private DualModeTitlebar mTitlebar;
	private TextView tv_order_sn, tv_order_amount, tv_store_name;
	private ListView mListView;
	private Button btn_pay;
	private PayListAdapter mAdapter;
	private List<PayListBean> mPayList;
	private CustomProgressDialog progressDialog = null;

	/**
	 * All four come as strings from the intent; order_amount is shown and sent as received,
	 * without parsing.
	 */
	private String order_id, order_sn, order_amount, store_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_pay);
		mHttp = new MyHttpUtils(this);
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		order_id = intent.getStringExtra("order_id");
		order_sn = intent.getStringExtra("order_sn");
		order_amount = intent.getStringExtra("order_amount");
		store_name = intent.getStringExtra("store_name");
		String payStr = intent.getStringExtra("payStr");
		if (!StringUtils.isEmpty(payStr)) {
			// payStr is a JSON array of PayListBean; the list keeps its order, and its first entry
			// is pre-checked below.
			mPayList = JSON.parseArray(payStr, PayListBean.class);
		} else {
			// The order list passes only the order's own method.
			mPayList = new ArrayList<PayListBean>();
			PayListBean bean = new PayListBean();
			bean.setPayment_code(intent.getStringExtra("payment_code"));
			// For example, payment_code "cod" gives one row named 货到付款; a missing code still gives
			// one row, named 网银支付.
			bean.setPayment_name(getPaymentName(bean.getPayment_code()));
			mPayList.add(bean);
		}
		// Guards an empty parsed array; then nothing is checked and pay only shows the
		// choose-method toast.
		if (mPayList.size() > 0) {
			mPayList.get(0).setChecked(true);
		}
	}

	private void initView() {
		mTitlebar = findViewById(R.id.titlebar);
		mTitlebar.setTitle("支付中心");
		tv_order_sn = findViewById(R.id.tv_order_sn);
		tv_order_amount = findViewById(R.id.tv_order_amount);
		tv_store_name = findViewById(R.id.tv_store_name);
		tv_order_sn.setText("订单编号：" + order_sn);
		tv_order_amount.setText("¥" + order_amount);
		tv_store_name.setText(store_name);

		mAdapter = new PayListAdapter(mContext, mPayList);
		mListView = findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Every row is reset, not just the old one, so after tapping row 1 of 3 the flags
				// are false, true, false.
				for (int i = 0; i < mPayList.size(); i++) {
					mPayList.get(i).setChecked(i == pos);
				}
				mAdapter.notifyDataSetChanged();
			}
		});

		btn_pay = findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
	}

	/**
	 * Only yue and cod have their own names; any other code, including null, gets the bank-payment
	 * name.
	 */
	private String getPaymentName(String code) {
		if ("yue".equals(code)) {
			return "余额支付";
		} else if ("cod".equals(code)) {
			return "货到付款";
		}
		return "网银支付";
	}

	@Override
	public void onClick(View v) {
		String payment_code = null;
		// Picks the code of the checked row; initData and the row listener keep at most one row
		// checked.
		for (PayListBean bean : mPayList) {
			if (bean.isChecked()) {
				payment_code = bean.getPayment_code();
			}
		}
		// Also catches a checked row whose code is null or empty.
		if (StringUtils.isEmpty(payment_code)) {
			ToastUtils.shortToast(mContext, "请选择支付方式");
			return;
		}
		RequestParams params = new RequestParams();
		// These two send user_id and order_id; the gateway request identifies the order by
		// order_sn and order_amount instead.
		if ("yue".equals(payment_code) || "cod".equals(payment_code)) {
			params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
			params.addBodyParameter("order_id", order_id);
			params.addBodyParameter("payment_code", payment_code);
			mHttp.doPost(URLConstants.ORDER_PAY_URL, params, new PayCallBack());
		} else {
			params.addBodyParameter("order_sn", order_sn);
			params.addBodyParameter("order_amount", order_amount);
			params.addBodyParameter("payment_code", payment_code);
			mHttp.doPostICBC(URLConstants.ICBC_PAY_URL, params, new PayCallBack());
		}
	}

	class PayCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			// The dialog is built once and reused if pay is pressed again after a failed attempt.
			if (progressDialog == null) {
				progressDialog = CustomProgressDialog.createDialog(mContext);
				progressDialog.setMessage("正在支付...");
			}
			progressDialog.show();
		}

		@Override
		public void onSuccess(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			JSONObject resultObj = JSON.parseObject(result);
			if ("1".equals(resultObj.getString("status"))) {
				Intent intent = new Intent(mContext, PaySuccessActivity.class);
				intent.putExtra("order_sn", order_sn);
				startActivity(intent);
				// finish removes this screen, so Back from the success page does not return to it.
				finish();
			} else {
				ToastUtils.shortToast(mContext, resultObj.getString("msg"));
			}
		}

		@Override
		public void onFailure(Throwable ex) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
}
