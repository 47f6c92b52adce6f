/*
 * Shows lists of AdsCommonBean4 with HomeAds2Adapter's one-image-per-item binding.
 */
package com.evrivel.dualmode.adapter.grid;

import android.content.Context;

import com.evrivel.dualmode.bean.AdsCommonBean4;

import java.util.List;

/**
 * 首页广告位4的竖向列表：每行一张广告图。
 */
public class HomeAds4Adapter extends HomeAds2Adapter {

	public HomeAds4Adapter(Context context, List<AdsCommonBean4> datas) {
		super(context, datas);
	}
}
