/*
 * Shows lists of HomeCategoryItem using SearchCategoryAdapter's image-and-name cells; it adds no
 * behaviour of its own.
 */
package com.evrivel.dualmode.adapter.grid;

import android.content.Context;

import com.evrivel.dualmode.bean.HomeCategoryItem;

import java.util.List;

/**
 * 首页分类：每格一个分类图片和名称。
 */
public class HomeCategoryAdapter extends SearchCategoryAdapter {

	public HomeCategoryAdapter(Context context, List<HomeCategoryItem> datas) {
		super(context, datas);
	}
}
