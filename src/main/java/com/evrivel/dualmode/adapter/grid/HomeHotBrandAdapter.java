/*
 * Shows brands as grid cells of logo and name, recycling cells through a ViewHolder held in each
 * view's tag. The list is kept by reference, so its size and entries are read afresh on every
 * getCount and getView call. Logos load through the shared image loader with options built from a
 * loading drawable and the RGB_565 bitmap config.
 */
package com.evrivel.dualmode.adapter.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bravovex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.bean.HomeBrandItem;
import com.evrivel.dualmode.util.ImageLoaderUtils;

import java.util.List;

public class HomeHotBrandAdapter extends BaseAdapter {
	/**
	 * This list must not be null: getCount reads its size directly.
	 */
	private List<HomeBrandItem> mDataList;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	
	static class ViewHolder{
		TextView text;
		ImageView img;
	}
	
	public HomeHotBrandAdapter(Context context,List<HomeBrandItem> datas){
		mInflater = LayoutInflater.from(context);
		this.mDataList = datas;
		imageLoader = ImageLoader.getInstance();
		//设置参数
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading,Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		return mDataList.size();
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
		// Inflating against parent with attachToRoot false applies the item XML's layout params
		// without adding the view to the grid yet.
		if(convertView == null){
			holder = new ViewHolder();
			convertView =mInflater.inflate(R.layout.item_home_hot_brand, parent,false);
			holder.text = convertView.findViewById(R.id.text);
			holder.img = convertView.findViewById(R.id.picture);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The brand id rides on the TextView's tag and is overwritten on each bind, so a recycled
		// cell carries the id of the brand it now shows.
		holder.text.setTag(this.mDataList.get(position).getBrand_id());
		holder.text.setText(this.mDataList.get(position).getBrand_name());
		imageLoader.displayImage(this.mDataList.get(position).getBrand_logo(),holder.img, options);
		return convertView;
	}

}
