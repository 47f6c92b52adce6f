package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bravovex.R;

import com.evrivel.dualmode.bean.Coupons;

import java.util.List;

/**
 * 订单选择优惠券列表：每行显示优惠券名称、券号和选中圈，选中状态取自 Coupons.isChecked()。
 */
public class OrderCouponsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Coupons> mDatas;

	public OrderCouponsAdapter(Context context, List<Coupons> datas, String coupo_sn) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
		// 传入的列表不带选中状态，按当前使用的券号重新勾选，再次点击该行即取消使用
		for (int i = 0; i < mDatas.size(); i++) {
			if (coupo_sn != null && coupo_sn.equals(mDatas.get(i).getCoupon_sn())) {
				mDatas.get(i).setChecked(true);
			}
		}
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_coupon, parent, false);
			vh.tv_coupon_name = (TextView) convertView.findViewById(R.id.tv_coupon_name);
			vh.tv_coupon_sn = (TextView) convertView.findViewById(R.id.tv_coupon_sn);
			vh.iv_coupon_check = (ImageView) convertView.findViewById(R.id.iv_coupon_check);
			vh.iv_coupon_check.setVisibility(View.VISIBLE);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Coupons bean = mDatas.get(position);
		vh.tv_coupon_name.setText(bean.getCoupon_name());
		vh.tv_coupon_sn.setText("券号：" + bean.getCoupon_sn());
		if (bean.isChecked()) {
			vh.iv_coupon_check.setBackgroundResource(R.drawable.circle_select_pressed);
		} else {
			vh.iv_coupon_check.setBackgroundResource(R.drawable.circle_select_normal);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_coupon_name;
		TextView tv_coupon_sn;
		ImageView iv_coupon_check;
	}
}
