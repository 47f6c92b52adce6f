/*
 * Lists shipping options as item_shipping_list rows, labelling each method with its first-price
 * fee or a free-delivery mark and showing a check circle set from the bean's checked flag.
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
import com.evrivel.dualmode.util.StringUtils;

import java.util.List;

public class ShippingListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ShippingBean> mDatas;

	
	public ShippingListAdapter(Context context, List<ShippingBean> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list gives a count of zero.
		return mDatas == null ? 0 : mDatas.size();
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
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_shipping_list, null);
			vh.tv_shipping_name = convertView.findViewById(R.id.tv_shipping_name);
			vh.iv_shipping_check = convertView.findViewById(R.id.iv_shipping_check);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		ShippingBean shippingBean = mDatas.get(position);
		// A null entry skips binding, so a recycled row keeps the text and check of its previous
		// item.
		if (shippingBean != null) {
			String shippingFee = shippingBean.getFirst_price();
			
			// Empty, "0.00" and "0" count as free and get the free-delivery suffix; "5.00" gives
			// the name followed by "（¥5.00）", and other zero spellings such as "0.0" take the
			// priced branch.
			if (StringUtils.isEmpty(shippingFee) || "0.00".equals(shippingFee) || "0".equals(shippingFee)) {
				vh.tv_shipping_name.setText(shippingBean.getShipping_name() + "（包送）");
			}else {
				vh.tv_shipping_name.setText(shippingBean.getShipping_name() + "（¥" + shippingFee +"）");
			}
			
			// Both branches set the background, so reused rows always reflect this bean's checked
			// flag.
			if (shippingBean.isChecked()) {
				vh.iv_shipping_check.setBackgroundResource(R.drawable.circle_select_pressed);
			}else {
				vh.iv_shipping_check.setBackgroundResource(R.drawable.circle_select_normal);
			}
		}
		
		
		return convertView;
	}


	static class ViewHolder{
		TextView tv_shipping_name;
		ImageView iv_shipping_check;
	}
	
	
	
	
}
