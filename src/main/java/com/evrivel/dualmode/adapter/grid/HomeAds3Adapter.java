/*
 * Shows lists of AdsCommonBean3 with HomeAds2Adapter's one-image-per-item binding.
 */
package com.evrivel.dualmode.adapter.grid;

import android.content.Context;

import com.evrivel.dualmode.bean.AdsCommonBean3;

import java.util.List;

/**
 * 首页广告位3的竖向列表：每行一张广告图。
 */
public class HomeAds3Adapter extends HomeAds2Adapter {

	public HomeAds3Adapter(Context context, List<AdsCommonBean3> datas) {
		super(context, datas);
	}
}
