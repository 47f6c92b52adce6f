/*
 * Extends the coupon list with a check circle on each row for picking a coupon for an order. The
 * constructor marks the coupons whose number equals coupo_sn, and getView draws each circle from
 * the coupon's checked flag.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bravovex.R;

import com.evrivel.dualmode.bean.Coupons;

import java.util.List;

/**
 * 订单选择优惠券列表：每行同 CouponsAdapter 显示优惠券名称和券号，另有选中圈，选中状态取自 Coupons.isChecked()。
 */
public class OrderCouponsAdapter extends CouponsAdapter {

	public OrderCouponsAdapter(Context context, List<Coupons> datas, String coupo_sn) {
		super(context, datas);
		// 传入的列表不带选中状态，按当前使用的券号重新勾选，再次点击该行即取消使用
		for (int i = 0; i < datas.size(); i++) {
			// A null coupo_sn marks nothing, and duplicates are all marked. Flags are only set to
			// true here, so a flag already true in the list stays true.
			if (coupo_sn != null && coupo_sn.equals(datas.get(i).getCoupon_sn())) {
				datas.get(i).setChecked(true);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent class builds or recycles the row and fills it; this adds only the circle,
		// which is looked up on every call.
		convertView = super.getView(position, convertView, parent);
		ImageView iv_coupon_check = convertView.findViewById(R.id.iv_coupon_check);
		// Made visible on every bind, and both branches below set the background, so a recycled
		// row never shows another coupon's state.
		iv_coupon_check.setVisibility(View.VISIBLE);
		if (((Coupons) getItem(position)).isChecked()) {
			iv_coupon_check.setBackgroundResource(R.drawable.circle_select_pressed);
		} else {
			iv_coupon_check.setBackgroundResource(R.drawable.circle_select_normal);
		}
		return convertView;
	}
}
