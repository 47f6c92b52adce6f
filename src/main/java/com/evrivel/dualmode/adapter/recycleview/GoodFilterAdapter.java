/*
 * Feeds a RecyclerView with filter beans, each item showing its filter name in item_good_filter.
 * The text view is looked up once, when the holder is created, and onBindViewHolder only sets
 * text, so binding a recycled holder does no lookup.
 */
package com.evrivel.dualmode.adapter.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bravovex.R;

import com.evrivel.dualmode.bean.GoodListFilterBean;

import java.util.List;

/**
 * 商品列表顶部的已选条件（横向），每项显示一个筛选名称，如所选车型。
 */
public class GoodFilterAdapter extends RecyclerView.Adapter<GoodFilterAdapter.ViewHolder> {

	private LayoutInflater mInflater;
	/**
	 * Must be non-null, and its size is the item count. The adapter learns of changes only when
	 * the caller notifies it.
	 */
	private List<GoodListFilterBean> mDatas;

	public GoodFilterAdapter(Context context, List<GoodListFilterBean> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(mInflater.inflate(R.layout.item_good_filter, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.tv_filter_name.setText(mDatas.get(position).getFilterName());
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView tv_filter_name;

		ViewHolder(View itemView) {
			super(itemView);
			tv_filter_name = itemView.findViewById(R.id.tv_filter_name);
		}
	}
}
