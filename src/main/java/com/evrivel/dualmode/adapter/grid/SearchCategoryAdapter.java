/*
 * Grid adapter over any list of CategoryItem subtypes. Each cell inflates item_grid_cell, shows
 * cate_name and loads img_url through the shared ImageLoader with the default options.
 * HomeCategoryAdapter subclasses it to bind HomeCategoryItem lists the same way.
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
import com.evrivel.dualmode.bean.CategoryItem;
import com.evrivel.dualmode.util.ImageLoaderUtils;

import java.util.List;

/**
 * 搜索页热门分类：每格一个分类图片和名称（首页分类也由此显示）。
 */
public class SearchCategoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The wildcard lets subclasses pass lists of a CategoryItem subtype; the list is only read.
	 */
	private List<? extends CategoryItem> mDatas;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Holds a cell's image and name views on its tag, so recycled cells skip findViewById.
	 */
	static class ViewHolder {
		ImageView img;
		TextView name;
	}

	public SearchCategoryAdapter(Context context, List<? extends CategoryItem> datas) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_grid_cell, parent, false);
			holder.img = convertView.findViewById(R.id.iv_img);
			holder.name = convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CategoryItem item = mDatas.get(position);
		holder.name.setText(item.getCate_name());
		// The loader runs on every bind, so a recycled cell is pointed at the new image URL.
		imageLoader.displayImage(item.getImg_url(), holder.img, options);
		return convertView;
	}

}
