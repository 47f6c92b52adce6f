/*
 * Backs a list widget with parameter beans, one row per bean showing its name and its value.
 * getView inflates item_goods_parameter only when no recycled row is offered. It keeps the two
 * text views in a ViewHolder stored as the row's tag, so on reuse they are read back instead of
 * looked up again. The list is the caller's own object, and changes to it appear after
 * notifyDataSetChanged.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bravovex.R;

import com.evrivel.dualmode.bean.GoodsParamaterBean;

import java.util.List;

/**
 * 商品参数列表：每行一个参数名和参数值。
 */
public class GoodsParameterAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Must be non-null, because getCount calls size() on it directly.
	 */
	private List<GoodsParamaterBean> mDatas;

	public GoodsParameterAdapter(Context context, List<GoodsParamaterBean> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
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
		// No row to recycle, so inflate one with attachToRoot false: the parent's layout params
		// apply, but the list widget adds the view itself.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_goods_parameter, parent, false);
			vh.tv_pro_name = convertView.findViewById(R.id.tv_pro_name);
			vh.tv_pro_value = convertView.findViewById(R.id.tv_pro_value);
			convertView.setTag(vh);
		} else {
			// Every row this adapter inflates gets its holder tag in the branch above, so a
			// recycled row always carries one.
			vh = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every call, so a recycled row never keeps the previous bean's
		// values.
		GoodsParamaterBean bean = mDatas.get(position);
		vh.tv_pro_name.setText(bean.getPro_name());
		vh.tv_pro_value.setText(bean.getValue());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_pro_name;
		TextView tv_pro_value;
	}
}
