/*
 * Lists shipping options in a chooser: each row shows the option's name and a circle that is
 * filled only for the option whose id matches the id given at construction. The selected id is
 * fixed for the adapter's life because there is no setter, so a new selection needs a new adapter.
 * Rows are recycled through the usual ViewHolder kept in the row's tag.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bravovex.R;

import com.evrivel.dualmode.bean.ShippingBean;

import java.util.List;

/**
 * 快递方式选择列表：每行显示快递名称，当前选中的快递（shippingId）打勾。
 */
public class OrderShippingSelectAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ShippingBean> mDatas;
	/**
	 * Compared with each bean's shipping id turned into text: an id of 5 gives "5", which matches
	 * only the exact text "5". A null value here matches no row.
	 */
	private String mShippingId;

	public OrderShippingSelectAdapter(Context context, List<ShippingBean> datas, String shippingId) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
		mShippingId = shippingId;
	}

	@Override
	public int getCount() {
		// 没有可用快递时列表为null
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Needs no null guard, because with a null list getCount returns 0 and no position is ever
		// requested.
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
			convertView = mInflater.inflate(R.layout.item_shipping_list, parent, false);
			vh.tv_shipping_name = convertView.findViewById(R.id.tv_shipping_name);
			vh.iv_shipping_check = convertView.findViewById(R.id.iv_shipping_check);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ShippingBean bean = mDatas.get(position);
		vh.tv_shipping_name.setText(bean.getShipping_name());
		// Appending "" turns the id into a String whatever its type, and equals called on that
		// side still works when mShippingId is null.
		if ((bean.getShipping_id() + "").equals(mShippingId)) {
			// Both branches set the background, so a recycled row drops an earlier check mark.
			vh.iv_shipping_check.setBackgroundResource(R.drawable.circle_select_pressed);
		} else {
			vh.iv_shipping_check.setBackgroundResource(R.drawable.circle_select_normal);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_shipping_name;
		ImageView iv_shipping_check;
	}
}
