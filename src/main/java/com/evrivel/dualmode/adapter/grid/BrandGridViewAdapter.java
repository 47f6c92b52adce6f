/*
 * Grid adapter over BrandBean items. Each cell inflates item_grid_cell, shows brand_name and loads
 * brand_logo through the shared ImageLoader with the default display options. The list is kept by
 * reference, so a caller that changes it must call notifyDataSetChanged for the grid to update.
 */
package com.evrivel.dualmode.adapter.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bravovex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.bean.BrandBean;
import com.evrivel.dualmode.util.ImageLoaderUtils;

import java.util.List;

/**
 * 品牌列表：每格一个品牌logo和名称。
 */
public class BrandGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<BrandBean> mDatas;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Holds a cell's two child views on its tag, so recycled cells skip findViewById.
	 */
	static class ViewHolder {
		ImageView img;
		TextView name;
	}

	public BrandGridViewAdapter(Context context, List<BrandBean> datas) {
		mInflater = LayoutInflater.from(context);
		this.mDatas = datas;
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.getDefaultOptions();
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
		// The position doubles as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled cell already carries the holder that the inflate branch stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_grid_cell, parent, false);
			holder.img = convertView.findViewById(R.id.iv_img);
			holder.name = convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BrandBean item = mDatas.get(position);
		holder.name.setText(item.getBrand_name());
		// The loader is called on every bind, so a recycled cell's image view is pointed at the
		// new logo URL.
		imageLoader.displayImage(item.getBrand_logo(), holder.img, options);
		return convertView;
	}

}
