/*
 * Builds the spec and quantity picker from the detail JSON, showing title, price, coin and stock,
 * plus one button per spec when specs exist. Picking a spec records its id and swaps in its stock,
 * which then limits the plus button and the entered number. Confirm checks login, the in-flight
 * flag, a chosen spec and zero stock, in that order, before calling the listener overload that
 * matches whether specs exist. The listener must be set before the popup is dismissed or
 * confirmed, since it is called without a null check.
 */
package com.evrivel.dualmode.view.creditshop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bravovex.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商品选择规格和数量的底部弹窗。
 * 规格取自详情返回的 data.specs：[{"spec_id":..,"spec_name":..,"stock":..}]；没有规格时只选数量。
 */
public class SelectCreditsGoodsAttrPopupWindow extends PopupWindow implements View.OnClickListener {

	public interface IOnPopupWindowListener {
		/** 选了规格后兑换 */
		void onBuyGoods(int quantity, String spec_id);

		/** 商品没有规格时兑换 */
		void onBuyGoods(int quantity);

		void onGoToLogin();

		void showMessage(String msg);

		void onDismiss();
	}

	/**
	 * 正在提交兑换，期间不响应确定。由页面在请求返回后置回 false，弹窗关闭时也置回。
	 */
	public boolean isAdding = false;

	private IOnPopupWindowListener mListener;

	/**
	 * Spec list from data.specs; each button's tag is its index in this list.
	 */
	private JSONArray mSpecs;
	// 选中的规格
	private String mSpecId;
	// 当前库存：选中规格的库存，未选时为商品库存
	private int mStock;
	/**
	 * Spec buttons are kept so that a click can leave only one selected.
	 */
	private List<TextView> mSpecViews = new ArrayList<TextView>();

	private TextView tv_attr_stock;
	private EditText et_attr_number;

	public SelectCreditsGoodsAttrPopupWindow(Context context, JSONObject resultObj) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.pop_credits_goods_attr, null);
		JSONObject dataObj = resultObj.getJSONObject("data");
		JSONObject infoObj = dataObj.getJSONObject("info");
		mSpecs = dataObj.getJSONArray("specs");
		mStock = infoObj.getIntValue("stock");

		TextView tv_attr_title = view.findViewById(R.id.tv_attr_title);
		TextView tv_attr_coin = view.findViewById(R.id.tv_attr_coin);
		tv_attr_stock = view.findViewById(R.id.tv_attr_stock);
		et_attr_number = view.findViewById(R.id.et_attr_number);
		tv_attr_title.setText(infoObj.getString("title"));
		tv_attr_coin.setText("¥" + infoObj.getString("price") + "+ " + infoObj.getString("coin"));
		tv_attr_stock.setText("库存：" + mStock);

		// 规格按钮
		View ll_attr_spec = view.findViewById(R.id.ll_attr_spec);
		FlowLayout fl_attr_specs = view.findViewById(R.id.fl_attr_specs);
		// With no specs the spec row is hidden, and confirm then uses the quantity-only overload.
		if (StringUtils.isEmpty(mSpecs)) {
			ll_attr_spec.setVisibility(View.GONE);
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			for (int i = 0; i < mSpecs.size(); i++) {
				TextView tv = (TextView) inflater.inflate(R.layout.item_credits_goods_spec, fl_attr_specs, false);
				tv.setText(mSpecs.getJSONObject(i).getString("spec_name"));
				// The tag stores the position in mSpecs for the click listener.
				tv.setTag(i);
				tv.setOnClickListener(mSpecClickListener);
				fl_attr_specs.addView(tv);
				mSpecViews.add(tv);
			}
		}

		view.findViewById(R.id.tv_attr_close).setOnClickListener(this);
		view.findViewById(R.id.tv_attr_minus).setOnClickListener(this);
		view.findViewById(R.id.tv_attr_plus).setOnClickListener(this);
		view.findViewById(R.id.btn_attr_confirm).setOnClickListener(this);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 有背景时点击弹窗外部才会关闭
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
		setAnimationStyle(android.R.style.Animation_InputMethod);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clears the in-flight flag on every dismiss, then notifies the page.
				isAdding = false;
				mListener.onDismiss();
			}
		});
	}

	public void setListener(IOnPopupWindowListener listener) {
		mListener = listener;
	}

	private View.OnClickListener mSpecClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			for (TextView tv : mSpecViews) {
				// Only the clicked button stays selected.
				tv.setSelected(tv == v);
			}
			JSONObject specObj = mSpecs.getJSONObject(index);
			mSpecId = specObj.getString("spec_id");
			mStock = specObj.getIntValue("stock");
			tv_attr_stock.setText("库存：" + mStock);
			// 数量不超过所选规格的库存
			if (mStock > 0 && getNumber() > mStock) {
				et_attr_number.setText(String.valueOf(mStock));
				et_attr_number.setSelection(et_attr_number.length());
			}
		}
	};

	private int getNumber() {
		String numStr = et_attr_number.getText().toString().trim();
		// Empty input counts as 0; otherwise parseInt needs the trimmed text to be an integer.
		if (StringUtils.isEmpty(numStr)) {
			return 0;
		}
		return Integer.parseInt(numStr);
	}

	@Override
	public void onClick(View v) {
		int num;
		switch (v.getId()) {
		case R.id.tv_attr_close:
			dismiss();
			break;
		case R.id.tv_attr_minus:
			// 不小于 1
			num = getNumber();
			// For example, 3 becomes 2, and 1, 0 or empty becomes 1.
			if (num > 1) {
				et_attr_number.setText(String.valueOf(--num));
			} else {
				et_attr_number.setText(String.valueOf(1));
			}
			et_attr_number.setSelection(et_attr_number.length());
			break;
		case R.id.tv_attr_plus:
			// 不超过库存
			num = getNumber();
			// For example, with stock 5, 4 becomes 5 and 5 stays 5.
			if (num < mStock) {
				et_attr_number.setText(String.valueOf(++num));
				et_attr_number.setSelection(et_attr_number.length());
			}
			break;
		case R.id.btn_attr_confirm:
			// A logged-out user is sent to login before any other check, even while a request is
			// running.
			if (!UserInfo.getInstance().isLogin()) {
				mListener.onGoToLogin();
			} else if (!isAdding) {
				// Specs exist but none is chosen, so ask for one.
				if (!StringUtils.isEmpty(mSpecs) && mSpecId == null) {
					mListener.showMessage("请选择规格");
				} else if (mStock == 0) {
					mListener.showMessage("亲，不好意思，库存不足了");
				} else {
					// Set before the callback, so a second tap is ignored until the page or a
					// dismiss clears it.
					isAdding = true;
					if (StringUtils.isEmpty(mSpecs)) {
						mListener.onBuyGoods(getNumber());
					} else {
						mListener.onBuyGoods(getNumber(), mSpecId);
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
