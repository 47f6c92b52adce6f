/*
 * Fills grid cells for search results with a brand name and a logo, the logo drawn into a
 * HalfSidesImageView. Cells are recycled through a ViewHolder stored in the view tag. Each bind
 * sets the name, the brand id tag and the logo from the list entry at that position. The list may
 * be null; getCount then reports zero, so no rows are requested.
 */
package com.evrivel.dualmode.adapter.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bravovex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.bean.BrandItem;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.view.imageview.HalfSidesImageView;

import java.util.List;

public class SearchHotBrandAdapter extends BaseAdapter {
	private List<BrandItem> mDataList;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	static class ViewHolder{
		TextView text;
		HalfSidesImageView img;
	}
	
	public SearchHotBrandAdapter(Context context,List<BrandItem> datas){
		mInflater = LayoutInflater.from(context);
		this.mDataList = datas;
		imageLoader = ImageLoader.getInstance();
		//设置参数
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading,Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		//取列表数量的空值判断，防止数据列表还没赋值
		return (mDataList == null) ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means a new cell: the layout is inflated and its views are cached.
		// Otherwise the holder stored in the tag is reused.
		if(convertView == null){
			holder = new ViewHolder();
			convertView =mInflater.inflate(R.layout.item_search_hot_brand, parent,false);
			holder.text = convertView.findViewById(R.id.text);
			holder.img = convertView.findViewById(R.id.picture);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The brand id goes on the text view's tag and is replaced on every bind, so a recycled
		// cell never keeps an earlier brand's id.
		holder.text.setTag(this.mDataList.get(position).getBrand_id());
		holder.text.setText(this.mDataList.get(position).getBrand_name());
		// Logos load with options built in the constructor from the image_loading drawable and the
		// RGB_565 config.
		imageLoader.displayImage(this.mDataList.get(position).getBrand_logo(),holder.img, options);
		return convertView;
	}

}
