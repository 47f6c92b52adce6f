/*
 * List adapter that shows each AreaBean's region_name in a single-line item_list_text row, keeping
 * the row's TextView in a holder on the view's tag.
 */
package com.evrivel.dualmode.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bravovex.R;

import com.evrivel.dualmode.bean.AreaBean;

import java.util.List;

/**
 * 地区选择列表：每行一个地区名称。
 */
public class AreaSelectListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<AreaBean> mDatas;

	public AreaSelectListAdapter(Context context, List<AreaBean> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the AreaBean itself, so a click handler can read the chosen region from the
		// adapter.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// New rows inflate the layout and store a holder; recycled rows read the holder back from
		// the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_text, parent, false);
			vh.text = convertView.findViewById(R.id.tv_item);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.text.setText(mDatas.get(position).getRegion_name());
		return convertView;
	}

	static class ViewHolder {
		TextView text;
	}
}
