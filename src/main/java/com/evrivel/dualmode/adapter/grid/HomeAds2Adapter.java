/*
 * Adapter that shows one ad image per item, loading each item's source_url through the shared
 * ImageLoader with the default options; HomeAds3Adapter and HomeAds4Adapter reuse it unchanged for
 * their own bean types.
 */
package com.evrivel.dualmode.adapter.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.bravovex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.bean.AdsCommonBean;
import com.evrivel.dualmode.util.ImageLoaderUtils;

import java.util.List;

/**
 * 首页广告位2：两列网格，每格一张广告图（广告位3、4的列表也由此显示）。
 */
public class HomeAds2Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The wildcard lets subclasses pass lists of their own AdsCommonBean subtypes; the list is
	 * only read.
	 */
	private List<? extends AdsCommonBean> mDatas;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public HomeAds2Adapter(Context context, List<? extends AdsCommonBean> datas) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 布局只有一张广告图片，直接复用
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_home_ads, parent, false);
		}
		// The cast requires the root of item_home_ads to be the ImageView itself; a recycled view
		// is reused as it is, with no holder.
		imageLoader.displayImage(mDatas.get(position).getSource_url(), (ImageView) convertView, options);
		return convertView;
	}

}
