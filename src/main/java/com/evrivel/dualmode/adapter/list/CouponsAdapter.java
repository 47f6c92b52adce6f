/*
 * List adapter over Coupons items: each item_coupon row shows coupon_name and, after the 券号 label,
 * coupon_sn, with both text views kept in a holder on the row's tag.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bravovex.R;

import com.evrivel.dualmode.bean.Coupons;

import java.util.List;

/**
 * 我的优惠券列表：每行显示优惠券名称和券号。
 */
public class CouponsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Coupons> mDatas;

	public CouponsAdapter(Context context, List<Coupons> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Coupons bean, so a click handler can read the coupon at that row.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// New rows inflate the layout and store a holder; recycled rows read it back and are
		// rebound below.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_coupon, parent, false);
			vh.tv_coupon_name = convertView.findViewById(R.id.tv_coupon_name);
			vh.tv_coupon_sn = convertView.findViewById(R.id.tv_coupon_sn);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Coupons bean = mDatas.get(position);
		vh.tv_coupon_name.setText(bean.getCoupon_name());
		// For example, coupon_sn A12 is shown as 券号：A12; a null sn shows as 券号：null through string
		// concatenation.
		vh.tv_coupon_sn.setText("券号：" + bean.getCoupon_sn());
		return convertView;
	}

	/**
	 * Caches the row's two text views so rebinding a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView tv_coupon_name;
		TextView tv_coupon_sn;
	}
}
